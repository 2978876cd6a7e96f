/*
 * Runnable that calls updateTimer on the capture activity it was built with, so the update can be
 * posted to run later.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.camera.VideoCaptureActivity;

public class StartCaptureRunnable implements Runnable {

    final VideoCaptureActivity activity;

    public StartCaptureRunnable(VideoCaptureActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.updateTimer();
    }
}
