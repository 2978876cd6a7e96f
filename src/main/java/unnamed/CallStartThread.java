/*
 * Thread that, when run, hangs up CallManager's single call by its index if one exists, passing
 * null as the second argument; the stored Client is kept but not read.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class CallStartThread extends Thread {
    final Client client;

    CallStartThread(Client client) {
        this.client = client;
    }

    @Override
    public void run() {
        if (CallManager.getSingleCall() != null) {
            CallManager.hangupCall(CallManager.getSingleCall().getCallIndex(), null);
        }
    }
}
