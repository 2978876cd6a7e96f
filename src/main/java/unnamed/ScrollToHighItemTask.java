package unnamed;

import android.os.AsyncTask;
import android.os.Handler;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Waits on a background thread until the activity's notifyLock is notified. Then, on the UI
 * thread, it finds the message named by the intent's highItemId extra in the session for the
 * activity's contact id. Only text messages are acted on: the id goes into lastRecordingPath, the
 * adapter is refreshed, the list smooth-scrolls to the message, and 500 ms later a ScrollRunnable
 * adjusts the position.
 */
public class ScrollToHighItemTask extends AsyncTask<Void, Void, Void>
{

    final IMActivity activity;


    public ScrollToHighItemTask(IMActivity activity)
    {
        this.activity = activity;
    }


    @Override
    protected Void doInBackground(Void... params)
    {
        synchronized (activity.notifyLock)
        {
            // Waits once, and only when the adapter is null or ImHistoryStore.loading is false; it
            // relies on a notify on the same lock.
            if (activity.messageAdapter == null
                    || !ImHistoryStore.loading)
                try
                {
                    activity.notifyLock.wait();
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void result)
    {
        // A missing intent, missing extras or missing highItemId ends the task with no action.
        if (activity.getIntent() == null)
            return;
        if (activity.getIntent().getExtras() == null)
            return;
        if (activity.getIntent().getStringExtra("highItemId") == null)
            return;

        String itemId = activity.getIntent().getStringExtra("highItemId");

        Conversation chatSession = ImManager.getSession(activity.getContactId());
        ChatMessage message = chatSession.findMessage(itemId);

        if (message == null)
        {
            return;
        }

        if (message.getType() == MessageType.TEXT)
        {
            activity.lastRecordingPath = itemId;

            activity.messageAdapter.notifyDataSetChanged();

            // The index is read after notifyDataSetChanged, and the same index is passed to
            // ScrollRunnable for its later check.
            int idx = activity.messageAdapter.indexOfMessage(itemId);

            activity.messageList.smoothScrollToPosition(idx);

            // The Handler is created in onPostExecute, on the UI thread, so the runnable runs
            // there 500 ms after the smooth scroll begins.
            Handler handler = new Handler();
            handler.postDelayed(new ScrollRunnable(this, idx), 500L);
        }
    }
}
