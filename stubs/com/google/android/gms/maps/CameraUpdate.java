package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Play services maps' {@code CameraUpdate} (play-services-maps is not served by any
 * registry reachable here): a camera move made by {@link CameraUpdateFactory}, applied by
 * {@link GoogleMap}.
 */
public final class CameraUpdate {

	private final LatLng target;
	private final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** The camera after this move from the given one; what the move leaves open stays. */
	CameraPosition applyTo(CameraPosition from) {
		return new CameraPosition(target != null ? target : from.target, zoom != null ? zoom : from.zoom,
				from.tilt, from.bearing);
	}
}
