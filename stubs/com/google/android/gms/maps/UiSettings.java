package com.google.android.gms.maps;

/**
 * Stand-in for Play services maps' {@code UiSettings} (play-services-maps is not served by any
 * registry reachable here): which map controls are on. The plain stand-in map draws none.
 */
public final class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
