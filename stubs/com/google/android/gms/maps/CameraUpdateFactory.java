package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Play services maps' {@code CameraUpdateFactory} (play-services-maps is not served by
 * any registry reachable here); only the moves the app makes.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		if (latLng == null) {
			throw new NullPointerException("latLng");
		}
		return new CameraUpdate(latLng, zoom);
	}
}
