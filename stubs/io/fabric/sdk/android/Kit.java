package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's {@code Kit}, the base of the kits (Crashlytics, its NDK part) that
 * {@link Fabric#with} starts. The real SDK is not served by any registry reachable here.
 */
public abstract class Kit {

	private Context context;

	/** Called once by {@link Fabric#with} with the application context. */
	void start(Context context) {
		this.context = context;
		onStart(context);
	}

	protected void onStart(Context context) {
	}

	public Context getContext() {
		return context;
	}

	/** The kit's identifier, as the real kits report it. */
	public abstract String getIdentifier();
}
