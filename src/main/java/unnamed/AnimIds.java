package unnamed;

import tj.tcell.client.android.phone.chigap.R;

/**
 * Animation resources.
 * One constant for each name that the code uses, pointing at aapt's R.
 */
public final class AnimIds {
	public static final int zoom_in = R.anim.zoom_in;
	public static final int zoom_out = R.anim.zoom_out;

	private AnimIds() {
	}
}
