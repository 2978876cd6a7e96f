/*
 * Runnable that clears the static VideoCallActivityNew.endingCall flag; the activity reference it
 * stores is not read by run.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.call.video.VideoCallActivityNew;

public class ClearFlagRunnable implements Runnable {

    final VideoCallActivityNew activity;

    public ClearFlagRunnable(VideoCallActivityNew activity) {
        this.activity = activity;
    }

    public void run() {
        VideoCallActivityNew.endingCall = false;
    }
}
