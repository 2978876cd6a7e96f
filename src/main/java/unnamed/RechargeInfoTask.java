/*
 * Task whose run step fetches the recharge option list and returns it as the task result.
 */
package unnamed;

final class RechargeInfoTask extends RechargeTaskBase
{
    @Override
    public Object runTask() {
        return this.fetchOptions();
    }
    
    public RechargeOptionsResult fetchOptions() {
        return BalanceRechargeService.fetchRechargeOptions();
    }
}
