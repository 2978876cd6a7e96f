package tj.tcell.client.android.phone.common.ui.mediastream;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Stand-in for the media streamer's version and device helper. The screen asks it only whether
 * the device has an extra-large screen, which the configuration's screen layout tells.
 */
public class Version {

	public static boolean isXLargeScreen(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
}
