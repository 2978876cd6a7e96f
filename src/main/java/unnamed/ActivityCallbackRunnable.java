/*
 * Runnable that calls attachCamera on the video call activity given at construction, so that call
 * can be posted to run later.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.call.video.VideoCallActivityNew;

public class ActivityCallbackRunnable implements Runnable {

    final VideoCallActivityNew activity;

    public ActivityCallbackRunnable(VideoCallActivityNew activity) {
        this.activity = activity;
    }

    public void run() {
        activity.attachCamera();
    }
}
