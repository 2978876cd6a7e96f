package unnamed;

import tj.tcell.client.android.phone.chigap.R;

/**
 * Dimension resources.
 * One constant for each name that the code uses, pointing at aapt's R.
 */
public final class DimenRes {
	public static final int avatar_size = R.dimen.avatar_size;
	public static final int callCardDimen = R.dimen.callCardDimen;
	public static final int contactRowHeight = R.dimen.contactRowHeight;
	public static final int emoticonPopupWidth = R.dimen.emoticonPopupWidth;
	public static final int emoticon_size = R.dimen.emoticon_size;

	private DimenRes() {
	}
}
