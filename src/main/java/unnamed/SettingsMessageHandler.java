/*
 * Handles messages on the settings screen's handler: what 0 closes the loading spinner and toasts
 * operation_failed, what 1 closes the upload dialog, and other codes do nothing.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class SettingsMessageHandler implements Handler.Callback {
    final IMSettingsActivity activity;

    public SettingsMessageHandler(IMSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                // The failure toast appears only if a loading dialog is stored; a what-0 message
                // removed by the black-list branches never reaches here.
                if (IMSettingsActivity.getLoadingDialog() != null) {
                    IMSettingsActivity.getLoadingDialog().dismiss();
                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 1: {
                if (IMSettingsActivity.getUploadDialog() != null) {
                    IMSettingsActivity.getUploadDialog().dismiss();
                }
            }
        }

        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
