package unnamed;

/**
 * One balance recharge option of the credit service: its action code (sent back to recharge),
 * title and price text. BalanceRechargeService fills the fields from an option element.
 */
public class RechargeOption {
	String action;
	String priceInfo;
	String title;

	public String getAction() {
		return action;
	}

	public String getPriceInfo() {
		return priceInfo;
	}

	public String getTitle() {
		return title;
	}
}
