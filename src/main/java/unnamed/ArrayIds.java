/*
 * Aliases for the generated string-array resource ids, so other code can reach these arrays
 * through this class. Each value is the matching R.array field, and nothing is computed.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;

/**
 * String-array resources.
 * One constant for each name that the code uses, pointing at aapt's R.
 */
public final class ArrayIds {
	public static final int attachment_options = R.array.attachment_options;
	public static final int d = R.array.d;
	public static final int e = R.array.e;
	/**
	 * The languageCodes and languageNameKeys arrays are separate resources, and nothing here ties
	 * their lengths or orders together.
	 */
	public static final int languageCodes = R.array.languageCodes;
	public static final int languageNameKeys = R.array.languageNameKeys;
	public static final int mediaTypes = R.array.mediaTypes;
	public static final int media_menu = R.array.media_menu;
	public static final int media_options = R.array.media_options;
	public static final int passportTypes = R.array.passportTypes;
	public static final int passport_type_codes = R.array.passport_type_codes;
	public static final int passport_types = R.array.passport_types;
	public static final int setting_languages_names = R.array.setting_languages_names;
	public static final int setting_languages_values = R.array.setting_languages_values;
	public static final int setting_warning_array_values = R.array.setting_warning_array_values;

	/**
	 * The private constructor keeps the class from being instantiated, so it serves only as a
	 * holder of static constants.
	 */
	private ArrayIds() {
	}
}
