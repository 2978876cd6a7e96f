/*
 * Button handler for a MessageDialog on the recharge screen. It dismisses the dialog first and
 * then finishes the activity, so the dialog is closed before the activity goes away.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.BalanceRechargeActivity;

public class DismissFinishListener implements View.OnClickListener
{
    final MessageDialog dialog;
    final BalanceRechargeActivity activity;
    
    public DismissFinishListener(final BalanceRechargeActivity activity, final MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        this.dialog.dismiss();
        this.activity.finish();
    }
}
