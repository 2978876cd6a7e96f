/*
 * Turns call and blacklist broadcasts into dialer UI actions. The call-prevention and active-GSM
 * actions open coded dialogs through showCodeDialog, choosing code 9 over code 5 when the blocked
 * 3G call is incoming. Both blacklist results close the shared progress dialog. On success, the
 * dialer's lookup mode decides what follows: 0 places the call from the number field, 1 dials the
 * field text with hyphens removed, and any other mode does nothing. Modes 0 and 1 are reset to -1.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Custom BroadcastReceiver
 */
public class TwelveKeyDialerActionReceiver extends BroadcastReceiver {

    //~ Instance fields

    final TwelveKeyDialer dialer;

    //~ Constructors

    /**
     * Creates a new TwelveKeyDialerActionReceiver object.
     */
    public TwelveKeyDialerActionReceiver(TwelveKeyDialer tkd) {
        dialer = tkd;
    }

    //~ Methods

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        TwelveKeyDialer.logEvent("onReceive", "intentAction: " + intentAction);

        if (intentAction.equals(CallManager.callActionPreventOver3G)) {
            // A missing extra counts as outgoing, which selects code 5.
            boolean incoming = intent.getBooleanExtra(CallManager.fromIncomingCallKey, false);
            if (!incoming) {
                TwelveKeyDialer.showCodeDialog(dialer, 5);
            } else {
                TwelveKeyDialer.showCodeDialog(dialer, 9);
            }
        } else if (intentAction.equals(CallManager.callActionPreventGprs)) {
            if (!dialer.isFinishing()) {
                TwelveKeyDialer.showCodeDialog(dialer, 8);
            }
        } else if (intentAction.equals(CallManager.gsmCallActiveAction)) {
            if (!dialer.isFinishing()) {
                TwelveKeyDialer.showCodeDialog(dialer, 6);
            }
        } else if (intentAction.equals(BuddyManager.BLACK_LIST_UPDATED_ACTION)) {
            if (TwelveKeyDialer.getProgressDialog() != null) {
                TwelveKeyDialer.getProgressDialog().dismiss();
            }
            // The mode is reset before the call is placed, so a second success broadcast matches
            // neither branch and cannot place the call again.
            if (TwelveKeyDialer.getLookupMode(dialer) == 0) {
                TwelveKeyDialer.setLookupMode(dialer, -1);
                TwelveKeyDialer.placeCallFromField(dialer, TwelveKeyDialer.getPendingCallFlag(dialer));
            } else if (TwelveKeyDialer.getLookupMode(dialer) == 1) {
                TwelveKeyDialer.setLookupMode(dialer, -1);
                // Hyphens are stripped, so an entry such as 555-0100 is dialled as 5550100.
                TwelveKeyDialer.dialNumber(dialer,
                    TwelveKeyDialer.getNumberField(dialer).getText().toString().replaceAll("-", ""));
            }
        } else if (intentAction.equals(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION)) {
            if (TwelveKeyDialer.getProgressDialog() != null) {
                TwelveKeyDialer.getProgressDialog().dismiss();
            }
            // On failure the mode always returns to -1, dropping any call that was waiting on the
            // unblock.
            TwelveKeyDialer.setLookupMode(dialer, -1);
        }
    }
}
