package com.google.android.gms.location;

/**
 * Stand-in for Play services' {@code LocationRequest} (see
 * {@code com.google.android.gms.common.ConnectionResult} for why there is no real one): how often
 * and how precisely the fused provider is asked for fixes. Defaults as in the real class.
 */
public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
	public static final int PRIORITY_LOW_POWER = 104;
	public static final int PRIORITY_NO_POWER = 105;

	private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	private long interval = 3600000L;
	private long fastestInterval = 600000L;
	private boolean explicitFastestInterval;

	public LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		if (millis < 0) {
			throw new IllegalArgumentException("invalid interval: " + millis);
		}
		interval = millis;
		if (!explicitFastestInterval) {
			fastestInterval = (long) (interval / 6.0);
		}
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		if (millis < 0) {
			throw new IllegalArgumentException("invalid interval: " + millis);
		}
		explicitFastestInterval = true;
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		switch (priority) {
			case PRIORITY_HIGH_ACCURACY:
			case PRIORITY_BALANCED_POWER_ACCURACY:
			case PRIORITY_LOW_POWER:
			case PRIORITY_NO_POWER:
				this.priority = priority;
				return this;
			default:
				throw new IllegalArgumentException("invalid quality: " + priority);
		}
	}

	public int getPriority() {
		return priority;
	}

	public long getInterval() {
		return interval;
	}

	public long getFastestInterval() {
		return fastestInterval;
	}
}
