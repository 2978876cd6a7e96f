/*
 * Runnable that switches the video call to the camera-off source and then toggles the activity's
 * menu, in that order.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.call.video.VideoCallActivityNew;

public class VideoResumeRunnable implements Runnable {

    final VideoCallActivityNew activity;

    public VideoResumeRunnable(VideoCallActivityNew activity) {
        this.activity = activity;
    }

    public void run() {
        VideoCallActivityNew.runSwitchToCameraOff(activity);
        VideoCallActivityNew.runToggleMenu(activity);
    }
}
