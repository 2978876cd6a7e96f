package unnamed;

import tj.tcell.client.android.phone.chigap.R;

/**
 * Animation resources for fragment and view transitions.
 * One constant for each name that the code uses, pointing at aapt's R.
 */
public final class AnimRes {
	public static final int ENTER_ANIM = R.anim.enter_anim;
	public static final int EXIT_ANIM = R.anim.exit_anim;
	public static final int dialpadOverlayFade = R.anim.dialpadoverlayfade;
	public static final int enterAnim = R.anim.enteranim;
	public static final int enterAnimBack = R.anim.enteranimback;
	public static final int exitAnim = R.anim.exitanim;
	public static final int exitAnimBack = R.anim.exitanimback;
	public static final int slide_in_right = R.anim.slide_in_right;
	public static final int slide_out_left = R.anim.slide_out_left;

	private AnimRes() {
	}
}
