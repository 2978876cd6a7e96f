/*
 * Runnable that passes the activity's current resource configuration to
 * VideoCallActivityNew.handleConfigChange; the configuration is read when run executes, not when
 * the runnable is built.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.call.video.VideoCallActivityNew;

public class ApplyConfigurationRunnable implements Runnable {

    final VideoCallActivityNew activity;

    public ApplyConfigurationRunnable(VideoCallActivityNew activity) {
        this.activity = activity;
    }

    public void run() {
        VideoCallActivityNew.handleConfigChange(activity, activity.getResources().getConfiguration());
    }
}
