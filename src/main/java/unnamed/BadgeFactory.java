package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Shows or hides the bar above a picked-contacts grid with a short fade, as the selection
 * becomes non-empty (shown) or empty (hidden).
 */
public class BadgeFactory {

	private static final long FADE_MILLIS = 200L;

	/**
	 * hide true fades the view out and leaves it GONE; false makes it VISIBLE and fades it in.
	 */
	public static void toggleView(View view, boolean hide) {
		if (view == null) {
			return;
		}
		Animation fade = hide ? new AlphaAnimation(1f, 0f) : new AlphaAnimation(0f, 1f);
		fade.setDuration(FADE_MILLIS);
		view.setVisibility(hide ? View.GONE : View.VISIBLE);
		view.startAnimation(fade);
	}
}
