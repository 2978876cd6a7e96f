package com.google.android.gms.maps;

/**
 * Stand-in for Play services maps' {@code UiSettings} (play-services-maps is not served by any
 * registry reachable here): which map controls are on. The plain stand-in map draws none, so the
 * flags are only kept.
 */
public final class UiSettings {

	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}
}
