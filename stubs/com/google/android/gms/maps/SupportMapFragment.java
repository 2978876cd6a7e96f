package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Play services maps' {@code SupportMapFragment} (play-services-maps is not served by
 * any registry reachable here). It shows a plain view in place of the rendered map and owns the
 * {@link GoogleMap} that keeps the camera and listeners. A click on the view is a tap on the map at
 * the point the view shows: the camera target at the view's centre, one degree of longitude per
 * {@value #PIXELS_PER_DEGREE_AT_ZOOM_0} px at zoom 0, halved per zoom level.
 */
public class SupportMapFragment extends Fragment {

	static final float PIXELS_PER_DEGREE_AT_ZOOM_0 = 256f / 360f;

	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/** The map of this fragment (the API of the app's Play services generation). */
	public final GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
					map.performClick(pointAt(v, event.getX(), event.getY()));
				}
				return true;
			}
		});
		return view;
	}

	private LatLng pointAt(View v, float x, float y) {
		CameraPosition camera = map.getCameraPosition();
		double pxPerDegree = PIXELS_PER_DEGREE_AT_ZOOM_0 * Math.pow(2, camera.zoom);
		double dx = (x - v.getWidth() / 2f) / pxPerDegree;
		double dy = (y - v.getHeight() / 2f) / pxPerDegree;
		return new LatLng(camera.target.latitude - dy, camera.target.longitude + dx);
	}
}
