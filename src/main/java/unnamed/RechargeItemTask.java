/*
 * Task bound to one RechargeOption. Its run step submits that recharge and returns the
 * RechargeResult, or null when sending or parsing fails.
 */
package unnamed;

final class RechargeItemTask extends RechargeTaskBase
{
    final RechargeOption option;
    
    RechargeItemTask(final RechargeOption option) {
        this.option = option;
    }
    
    @Override
    public Object runTask() {
        return this.recharge();
    }
    
    public RechargeResult recharge() {
        return BalanceRechargeService.recharge(this.option);
    }
}
