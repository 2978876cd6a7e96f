package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Play services' {@code LocationServices} (see
 * {@code com.google.android.gms.common.ConnectionResult} for why there is no real one): the
 * location API token and the fused provider.
 */
public final class LocationServices {

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}
}
