package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play services' fused location provider (see
 * {@code com.google.android.gms.common.ConnectionResult} for why there is no real one). It fuses
 * nothing: it reads the platform {@link LocationManager}, taking GPS for high accuracy and the
 * network provider otherwise, and the newest last-known fix of all providers for
 * {@link #getLastLocation}.
 */
public class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> registered =
			new HashMap<LocationListener, android.location.LocationListener>();

	FusedLocationProviderApi() {
	}

	private static LocationManager manager(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The newest last-known fix of any enabled provider, or null when there is none; null too
	 * while the client is not connected (the real provider answers so rather than throwing).
	 */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager lm = client != null && client.isConnected() ? manager(client) : null;
		if (lm == null) {
			return null;
		}
		Location best = null;
		List<String> providers = lm.getProviders(true);
		for (String provider : providers) {
			Location loc;
			try {
				loc = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				continue;
			}
			if (loc != null && (best == null || loc.getTime() > best.getTime())) {
				best = loc;
			}
		}
		return best;
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		LocationManager lm = manager(client);
		removeLocationUpdates(client, listener);
		String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
				? LocationManager.GPS_PROVIDER
				: request.getPriority() == LocationRequest.PRIORITY_NO_POWER
						? LocationManager.PASSIVE_PROVIDER : LocationManager.NETWORK_PROVIDER;
		android.location.LocationListener platform = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String p) {
			}

			@Override
			public void onProviderDisabled(String p) {
			}
		};
		synchronized (registered) {
			registered.put(listener, platform);
		}
		lm.requestLocationUpdates(provider, Math.max(request.getInterval(), 0L), 0f, platform,
				Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		LocationManager lm = manager(client);
		android.location.LocationListener platform;
		synchronized (registered) {
			platform = registered.remove(listener);
		}
		if (platform != null) {
			lm.removeUpdates(platform);
		}
	}
}
