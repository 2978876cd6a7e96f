package unnamed;

import tj.tcell.client.android.phone.chigap.R;

/**
 * Styleable attribute arrays of the app's custom views and the indexes into them.
 * One constant for each name that the code uses, pointing at aapt's R.
 */
public final class StyleableIds {
	public static final int iconAttr = R.styleable.topDownToggleStyleable_iconAttr;
	public static final int[] simpleSettingItem = R.styleable.simpleSettingItem;
	public static final int simpleSettingItemTitle = R.styleable.simpleSettingItem_simpleSettingItemTitle;
	public static final int textAttr = R.styleable.topDownToggleStyleable_textAttr;
	public static final int[] toggleableSettingItem = R.styleable.toggleableSettingItem;
	public static final int toggleableSettingItemTitle = R.styleable.toggleableSettingItem_toggleableSettingItemTitle;
	public static final int[] topDownToggleStyleable = R.styleable.topDownToggleStyleable;

	private StyleableIds() {
	}
}
