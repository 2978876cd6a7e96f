/*
 * Result of one recharge request; it adds nothing to the shared code and message.
 */
package unnamed;

public class RechargeResult extends ResponseResult
{
}
