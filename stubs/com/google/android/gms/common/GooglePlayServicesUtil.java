package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Play services' {@code GooglePlayServicesUtil} (see {@link ConnectionResult} for why
 * there is no real one). The services the app asks for (fused location, push, maps) are themselves
 * stand-ins inside the app, so they are always reported available; the error helpers work as the
 * real ones do for any code they are given.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		if (context == null) {
			throw new NullPointerException("context");
		}
		return ConnectionResult.SUCCESS;
	}

	/** True for the codes the user can fix by installing, updating or enabling the services. */
	public static boolean isUserRecoverableError(int errorCode) {
		switch (errorCode) {
			case ConnectionResult.SERVICE_MISSING:
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			case ConnectionResult.SERVICE_DISABLED:
			case ConnectionResult.SERVICE_INVALID:
			case ConnectionResult.SERVICE_UPDATING:
				return true;
			default:
				return false;
		}
	}

	/** A dialog that explains the error, or null when there is nothing to show for the code. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (activity == null || errorCode == ConnectionResult.SUCCESS) {
			return null;
		}
		String message;
		switch (errorCode) {
			case ConnectionResult.SERVICE_MISSING:
				message = "This app won't run without Google Play services, which are missing from your device.";
				break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				message = "This app won't run unless you update Google Play services.";
				break;
			case ConnectionResult.SERVICE_DISABLED:
				message = "This app won't run unless you enable Google Play services.";
				break;
			case ConnectionResult.SERVICE_UPDATING:
				message = "Google Play services is updating.";
				break;
			default:
				message = "Google Play services error " + errorCode + ".";
				break;
		}
		return new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
