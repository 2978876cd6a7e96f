/*
 * Runnable that switches the call to the back camera and then toggles the activity's menu, through
 * static VideoCallActivityNew helpers.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.call.video.VideoCallActivityNew;

public class VideoStopRunnable implements Runnable {

    final VideoCallActivityNew activity;

    public VideoStopRunnable(VideoCallActivityNew activity) {
        this.activity = activity;
    }

    public void run() {
        VideoCallActivityNew.runSwitchToBackCamera(activity);
        VideoCallActivityNew.runToggleMenu(activity);
    }
}
