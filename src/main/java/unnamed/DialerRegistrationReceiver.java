/*
 * Reacts to registration and call-state broadcasts for one TwelveKeyDialer by comparing the intent
 * action against known action strings. On registration it places any call left waiting in
 * Client.pendingDialNumber and then clears that field. On call idle it empties the number field.
 * On an interaction-state change it enables or disables the call buttons and the add-contact icon
 * together. The unregistered action is matched but ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.call.Client;
import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Receives various broadcast messages.
 */
public class DialerRegistrationReceiver extends BroadcastReceiver {

    //~ Instance fields

    final TwelveKeyDialer dialer;

    //~ Constructors

    /**
     * Creates a new DialerRegistrationReceiver object.
     */
    public DialerRegistrationReceiver(TwelveKeyDialer tkd) {
        this.dialer = tkd;
    }

    //~ Methods

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        TwelveKeyDialer.logEvent("onReceive", "entered. intentAction: " + intentAction);

        if (intentAction.equals(RegistrationManager.registeredAction)) {
            // The pending number is cleared right after makeCall, so each waiting number is
            // dialled once.
            if (Client.pendingDialNumber != null) {
                CallManager.makeCall(Client.pendingDialNumber, dialer.context, false);
                Client.pendingDialNumber = null;
            }
        } else if (intentAction.equals(RegistrationManager.unregisteredAction)) {
        } else if (intentAction.equals(CallStateManager.actionCallIdle)) {
            TwelveKeyDialer.getNumberField(dialer).setText("");
        } else if (intentAction.equals(RegistrationManager.interactionStateChangeAction)) {
            // Skipped while the activity is finishing, so its views are left alone.
            if (!dialer.isFinishing()) {
                RegistrationPhase phase = RegistrationManager.getRegistrationStatus();
                // All three controls are enabled only for REGISTERED_FULL; any other phase
                // disables them.
                TwelveKeyDialer.getCallButton(dialer).setEnabled(phase == RegistrationPhase.REGISTERED_FULL);
                TwelveKeyDialer.getAlternateCallButton(dialer).setEnabled(phase == RegistrationPhase.REGISTERED_FULL);
                TwelveKeyDialer.getAddContactIcon(dialer).setEnabled(phase == RegistrationPhase.REGISTERED_FULL);
            }
        }
    }
}
