package unnamed;

/**
 * Integer resources read by number (Resources.getInteger).
 */
public final class ResIds {

	/** Most phone-number rows the contact screen shows at once. */
	public static final int secondaryId = tj.tcell.client.android.phone.chigap.R.integer.contact_number_rows;

	private ResIds() {
	}
}
