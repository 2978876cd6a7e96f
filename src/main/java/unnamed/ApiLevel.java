package unnamed;

import android.os.Build;

/** The platform API level the app runs on. */
public class ApiLevel {

	/** True when the device runs API level {@code level} or later. */
	public static boolean isAtLeast(int level) {
		return Build.VERSION.SDK_INT >= level;
	}
}
