/*
 * Runnable that switches the video call to the front camera and then toggles the activity's menu,
 * each through static helpers that take the activity.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.call.video.VideoCallActivityNew;

public class VideoStartRunnable implements Runnable {

    final VideoCallActivityNew activity;

    public VideoStartRunnable(VideoCallActivityNew activity) {
        this.activity = activity;
    }

    public void run() {
        VideoCallActivityNew.runSwitchToFrontCamera(activity);
        VideoCallActivityNew.runToggleMenu(activity);
    }
}
