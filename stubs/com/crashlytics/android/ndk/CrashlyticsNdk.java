package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics NDK kit, which in the real SDK reports crashes of native code. The
 * real library is not served by any registry reachable here, and the app's native stack is itself
 * a stand-in, so this kit only takes part in {@code Fabric.with} and has nothing to report.
 */
public class CrashlyticsNdk extends Kit {

	@Override
	public String getIdentifier() {
		return "com.crashlytics.sdk.android.crashlytics-ndk";
	}
}
