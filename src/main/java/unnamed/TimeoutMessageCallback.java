package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Handles the timeout of a pending request.
 */
public class TimeoutMessageCallback implements Handler.Callback {

    //~ Instance fields

    final TwelveKeyDialer dialer;

    //-----------------------------------------------------------------------------
    //--- Constructors
    //-----------------------------------------------------------------------------
    /**
     * Creates a callback with access to the dialer's methods.
     *
     * @param tkd The dialer to handle.
     */
    public TimeoutMessageCallback(TwelveKeyDialer tkd) {
        this.dialer = tkd;
    }

    //~ Methods

    @Override public boolean handleMessage(Message message) {
        switch (message.what) {
            // Message 0 is the timeout posted 15000 ms after an unblock request starts.
            case 0:
                // The toast appears only when a progress dialog exists. The lookup mode is reset
                // either way.
                if (TwelveKeyDialer.getProgressDialog() != null) {
                    TwelveKeyDialer.getProgressDialog().dismiss();
                    Toast.makeText(
                        dialer.getApplicationContext(),
                        dialer.getResources().getString(StringIds.requestTimeoutMessage),
                        Toast.LENGTH_SHORT).show();
                }
                TwelveKeyDialer.setLookupMode(dialer, -1);
                break;
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
