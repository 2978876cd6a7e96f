/*
 * Thread that hangs up the single current call, if CallManager reports one, using its call index;
 * the stored activity is not used.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.call.video.VideoCallActivityNew;

public class RegistrationThread extends Thread {

    final VideoCallActivityNew activity;

    public RegistrationThread(VideoCallActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (CallManager.getSingleCall() != null)
            CallManager.hangupCall(CallManager.getSingleCall().getCallIndex(), null);
    }
}
