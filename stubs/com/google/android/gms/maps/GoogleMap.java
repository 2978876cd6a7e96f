package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Play services maps' {@code GoogleMap} (play-services-maps is not served by any
 * registry reachable here). The map is a renderer, so this one draws nothing: it keeps the camera
 * position, the settings and the listeners, applies camera updates at once (an
 * animation ends immediately), tells the camera listener about every move, and passes taps that
 * {@link SupportMapFragment}'s plain view reports on to the click listener.
 */
public class GoogleMap {

	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
	private final UiSettings uiSettings = new UiSettings();
	private OnMapClickListener onMapClickListener;
	private OnCameraChangeListener onCameraChangeListener;

	GoogleMap() {
	}

	public final CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public final void moveCamera(CameraUpdate update) {
		if (update == null) {
			throw new NullPointerException("CameraUpdate must not be null.");
		}
		setCamera(update.applyTo(cameraPosition));
	}

	public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		if (durationMs <= 0) {
			throw new IllegalArgumentException("durationMs must be positive");
		}
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	private void setCamera(CameraPosition position) {
		cameraPosition = position;
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(position);
		}
	}

	/** Removes markers, shapes and overlays; the stand-in draws none. */
	public final void clear() {
	}

	/** The stand-in draws no map, so the type changes nothing. */
	public final void setMapType(int type) {
	}

	/** The stand-in draws no location layer. */
	public final void setMyLocationEnabled(boolean enabled) {
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	/** A tap on the map at the given point, as reported by the map's view. */
	void performClick(LatLng point) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}
}
