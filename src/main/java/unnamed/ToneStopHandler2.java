/*
 * Handler that stops the activity's tone generator when it receives message 1; every other message
 * code is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import tj.tcell.client.android.phone.common.ui.call.video.VideoCallActivityNew;

public class ToneStopHandler2 extends Handler {

    final VideoCallActivityNew activity;

    public ToneStopHandler2(VideoCallActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The null check and stopTone both run under the activity's tone lock, so other
                // code synchronized on the same lock cannot change the generator between them.
                synchronized (VideoCallActivityNew.getToneLock(activity)) {
                    if (VideoCallActivityNew.getToneGenerator(activity) != null)
                        VideoCallActivityNew.getToneGenerator(activity).stopTone();
                }
                break;
        }
    }
}
