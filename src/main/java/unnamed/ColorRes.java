/*
 * Holds the colour ids used by the call, dialog, settings and tab views, taken from R.color. Each
 * name matches its resource name exactly.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;

/**
 * Colour resources.
 * One constant for each name that the code uses, pointing at aapt's R.
 */
public final class ColorRes {
	public static final int callTextColor = R.color.callTextColor;
	public static final int call_card_text = R.color.call_card_text;
	public static final int countryCodeColor = R.color.countryCodeColor;
	public static final int dialogText = R.color.dialogText;
	public static final int missedCallTextColor = R.color.missedCallTextColor;
	public static final int numberColor = R.color.numberColor;
	public static final int settingLabelText = R.color.settingLabelText;
	public static final int tab_text_normal = R.color.tab_text_normal;
	public static final int tab_text_selected = R.color.tab_text_selected;
	public static final int tintDefault = R.color.tintDefault;

	/**
	 * The private constructor keeps the class from being instantiated, since it only holds
	 * constants.
	 */
	private ColorRes() {
	}
}
