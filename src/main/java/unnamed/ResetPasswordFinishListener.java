/*
 * Dialog button listener for ResetPasswordActivity. It branches on the static reset step (2, 1, or
 * any other value), and each branch ends in the same finish call, so any click closes the
 * activity.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.accounts.ResetPasswordActivity;

public class ResetPasswordFinishListener implements DialogInterface.OnClickListener {

    final ResetPasswordActivity activity;

    public ResetPasswordFinishListener(ResetPasswordActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(ResetPasswordActivity.getResetStep() == 2){
                if(this != null){
                    activity.finish();
            }
        } else if(ResetPasswordActivity.getResetStep() == 1){
            if(this != null){
                activity.finish();
            }
        } else {
            if(this != null){
                activity.finish();
            }
        }
    }
}
