/*
 * Works like DismissFinishListener, except that the activity is finished after dismissing only
 * when finishOnDismiss was true at construction. With false, the user stays on the recharge
 * screen.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.BalanceRechargeActivity;

public class DismissFinishOptionalListener implements View.OnClickListener
{
    final MessageDialog dialog;
    final boolean finishOnDismiss;
    final BalanceRechargeActivity activity;
    
    public DismissFinishOptionalListener(final BalanceRechargeActivity activity, final MessageDialog dialog, final boolean finishOnDismiss) {
        this.activity = activity;
        this.dialog = dialog;
        this.finishOnDismiss = finishOnDismiss;
    }
    
    @Override
    public void onClick(final View view) {
        this.dialog.dismiss();
        if (this.finishOnDismiss) {
            this.activity.finish();
        }
    }
}
