/*
 * Handles the option-list result. It removes dialog 100, then shows an error dialog for a null
 * result or a nonzero code. It gives a non-empty option list to the activity, or shows the
 * no-options message when the list is empty.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.userprofile.BalanceRechargeActivity;

public class RechargeCallback extends ResultCallback
{
    final BalanceRechargeActivity activity;
    
    public RechargeCallback(final BalanceRechargeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(final Object o) {
        this.handleResult((RechargeOptionsResult)o);
    }
    
    public void handleResult(final RechargeOptionsResult rechargeOptionsResult) {
        this.activity.removeDialog(100);
        // Each dialog here passes true to showResultDialog, while BalanceRechargeCallback passes
        // false for its null case.
        if (rechargeOptionsResult == null) {
            BalanceRechargeActivity.showResultDialog(this.activity, BalanceRechargeActivity.describeBalance(this.activity, rechargeOptionsResult), true);
            return;
        }
        if (rechargeOptionsResult.getCode() != 0) {
            BalanceRechargeActivity.showResultDialog(this.activity, BalanceRechargeActivity.describeBalance(this.activity, rechargeOptionsResult), true);
            return;
        }
        // A reply with code 0 but no item elements reaches this check with an empty list and falls
        // through to the no-options message.
        if (rechargeOptionsResult.getOptions() != null && rechargeOptionsResult.getOptions().size() != 0) {
            this.activity.setBalanceItems(rechargeOptionsResult.getOptions());
            return;
        }
        BalanceRechargeActivity.showResultDialog(this.activity, this.activity.getString(StringIds.noRechargeOptions), true);
    }
}
