package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services maps' {@code CameraPosition} (play-services-maps is not served by any
 * registry reachable here): where the map camera looks, its zoom, tilt and bearing.
 */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		if (target == null) {
			throw new NullPointerException("null camera target");
		}
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CameraPosition)) {
			return false;
		}
		CameraPosition c = (CameraPosition) o;
		return target.equals(c.target) && zoom == c.zoom && tilt == c.tilt && bearing == c.bearing;
	}

	@Override
	public int hashCode() {
		return ((target.hashCode() * 31 + Float.floatToIntBits(zoom)) * 31 + Float.floatToIntBits(tilt)) * 31
				+ Float.floatToIntBits(bearing);
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
	}
}
