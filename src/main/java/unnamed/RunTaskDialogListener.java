/*
 * Confirm handler on the settings screen. It closes its dialog, shows a non-cancellable spinner in
 * IMSettingsActivity's shared loading-dialog slot, then runs ClearChatTask2 with this listener as
 * its argument.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class RunTaskDialogListener implements View.OnClickListener {
    final IMSettingsActivity activity;
    final Dialog dialog;

    public RunTaskDialogListener(IMSettingsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View view) {
        this.dialog.dismiss();

        IMSettingsActivity.setLoadingDialog(new ProgressDialog(activity));

        IMSettingsActivity.getLoadingDialog().setMessage(activity.getResources().getString(R.string.please_wait2));
        IMSettingsActivity.getLoadingDialog().setProgressStyle(ProgressDialog.STYLE_SPINNER);
        IMSettingsActivity.getLoadingDialog().setCancelable(false);
        IMSettingsActivity.getLoadingDialog().setCanceledOnTouchOutside(false);
        IMSettingsActivity.getLoadingDialog().show();

        // Unlike DeleteGroupConfirmListener, no what-0 timeout is queued here and the task is not
        // passed to setLoadTask. A rejected execute only prints its stack trace and leaves the
        // spinner showing.
        try {
            new ClearChatTask2(this).execute();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }
}
