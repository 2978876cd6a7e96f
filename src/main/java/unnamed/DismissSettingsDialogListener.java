/*
 * Click handler that only dismisses the dialog it was built with; choosing it starts no spinner,
 * background task or service on IMSettingsActivity.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class DismissSettingsDialogListener implements View.OnClickListener {
    final IMSettingsActivity activity;
    final Dialog dialog;

    public DismissSettingsDialogListener(IMSettingsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
