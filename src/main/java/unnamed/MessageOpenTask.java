/*
 * Waits on a background thread until the activity's notifyLock is notified. Then, on the UI
 * thread, it looks up the message named by the intent's msgId and chatId extras and passes it to
 * the activity according to its kind. File transfers, audio and location messages each go through
 * their own activity call. Any other message has its body passed to sendMessageText.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.chigap.R;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class MessageOpenTask extends AsyncTask<Void, Void, Void>
{

    final IMActivity activity;


    public MessageOpenTask(IMActivity activity)
    {
        this.activity = activity;
    }


    @Override
    protected Void doInBackground(Void... params)
    {

        // Waits once, and only when the adapter is null or ImHistoryStore.loading is false. Other
        // code must call notify on this same lock, or the background thread stays blocked here.
        synchronized (activity.notifyLock)
        {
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
        // A missing intent, missing extras or missing msgId ends the task with no action.
        if (activity.getIntent() == null)
            return;

        if (activity.getIntent().getExtras() == null)
            return;

        if (activity.getIntent().getStringExtra("msgId") == null)
            return;

        String messageId = activity.getIntent().getStringExtra("msgId");
        String chatId = activity.getIntent().getStringExtra("chatId");

        Conversation chatSession = ImManager.getSession(chatId);
        ChatMessage message = chatSession.findMessage(messageId);
        if (message == null)
            return;

        // The subtypes are tested before the ChatMessage branch, which catches every remaining
        // non-null message, so the order of these checks decides which path runs.
        if (message instanceof FileTransfer)
        {
            FileTransfer imageMessage = (FileTransfer) message;

            try
            {
                // OutOfMemoryError, NullPointerException and IOException are each logged and
                // reported with the same short operation_failed toast.
                activity.sendMediaFile(imageMessage.getMessageId(), null, true);
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
                Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
                Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
            }

        }
        else if (message instanceof AudioMessage)
        {
            // A copy of the stored audio message is passed on, not the stored object itself.
            AudioMessage textMessage = ((AudioMessage) message).copy();
            activity.sendAudioMessage(textMessage.getMessageId(), textMessage, textMessage.getEndTime(), false);

        }
        else if (message instanceof LocationMessage)
        {
            LocationMessage locationMessage = (LocationMessage) message;
            // The geocode task receives four strings: latitude, longitude, and the accuracy twice.
            String[] latAndLong = {String.valueOf(locationMessage.getLatitude()),
                    String.valueOf(locationMessage.getLongitude()), String.valueOf(locationMessage.getAccuracy()),String.valueOf(locationMessage.getAccuracy())};
            try
            {
                // The task is kept on the activity; if the executor rejects it, the rejection is
                // only logged.
                activity.geolocTask = new ChatGeocodeTask(activity, activity.getApplicationContext());
                activity.geolocTask.execute(latAndLong);
            }
            catch (RejectedExecutionException e)
            {
                e.printStackTrace();
            }

        }
        else if (message instanceof ChatMessage)
        {
            activity.sendMessageText(message.getBody());

        }

    }

}
