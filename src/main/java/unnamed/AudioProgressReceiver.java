/*
 * Refreshes the chat message list whenever an audio progress broadcast arrives, so the adapter
 * redraws playback progress; it acts on the one IMActivity given at construction.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class AudioProgressReceiver extends BroadcastReceiver {
    
    final IMActivity activity;

    public AudioProgressReceiver(IMActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals(ImManager.imProgressStatusReceivedAction)) {
            try {
                AppLog.i("Test", "STEP audio started prog @IMActivity");
                activity.messageAdapter.notifyDataSetChanged();

            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
