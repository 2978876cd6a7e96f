package unnamed;

import android.content.DialogInterface;

/**
 * OK of the AlertDialog form of the reconnect dialog (case 1): starts registration again.
 */
class ReconnectClickListener implements DialogInterface.OnClickListener {
    final DialogHost owner;

    ReconnectClickListener(DialogHost dialogHost) {
        owner = dialogHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RegistrationManager.registerInBackground(false);
    }
}
