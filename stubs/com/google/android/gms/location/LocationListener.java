package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' fused {@code LocationListener} (see
 * {@code com.google.android.gms.common.ConnectionResult} for why there is no real one).
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
