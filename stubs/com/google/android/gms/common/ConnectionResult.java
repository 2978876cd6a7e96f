package com.google.android.gms.common;

/**
 * Stand-in for Play services' {@code ConnectionResult}. The play-services AARs served here depend
 * on AndroidX, whose core duplicates {@code android.support.v4} classes of support-v4 28, so the
 * app gets these small stand-ins instead; only the members it uses.
 */
public final class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int INVALID_ACCOUNT = 5;
	public static final int RESOLUTION_REQUIRED = 6;
	public static final int NETWORK_ERROR = 7;
	public static final int INTERNAL_ERROR = 8;
	public static final int SERVICE_INVALID = 9;
	public static final int DEVELOPER_ERROR = 10;
	public static final int CANCELED = 13;
	public static final int TIMEOUT = 14;
	public static final int API_UNAVAILABLE = 16;
	public static final int SERVICE_UPDATING = 18;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean isSuccess() {
		return errorCode == SUCCESS;
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + errorCode + "}";
	}
}
