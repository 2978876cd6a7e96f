/*
 * Handles the result of a recharge request. It removes dialog 100 first, then shows a result
 * dialog for a null result or a nonzero code, or the server's message dialog for code 0.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.userprofile.BalanceRechargeActivity;

public class BalanceRechargeCallback extends ResultCallback
{
    final BalanceRechargeActivity activity;
    
    public BalanceRechargeCallback(final BalanceRechargeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(final Object o) {
        this.handleResult((RechargeResult)o);
    }
    
    public void handleResult(final RechargeResult rechargeResult) {
        this.activity.removeDialog(100);
        if (rechargeResult == null) {
            BalanceRechargeActivity.showResultDialog(this.activity, BalanceRechargeActivity.describeBalance(this.activity, rechargeResult), false);
            return;
        }
        // A nonzero error_code goes through the same result dialog as the null case, but with true
        // instead of false. Code 0 shows the server's error_message text instead.
        if (rechargeResult.getCode() != 0) {
            BalanceRechargeActivity.showResultDialog(this.activity, BalanceRechargeActivity.describeBalance(this.activity, rechargeResult), true);
            return;
        }
        this.activity.showMessageDialog(rechargeResult.getMessage());
    }
}
