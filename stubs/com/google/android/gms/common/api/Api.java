package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' {@code Api}: the token of a service that a {@link GoogleApiClient}
 * is built with (see {@code ConnectionResult} for why there is no real one).
 */
public final class Api<O> {

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Option types, as in the real API. */
	public interface ApiOptions {
		interface NotRequiredOptions extends ApiOptions {
		}

		final class NoOptions implements NotRequiredOptions {
			private NoOptions() {
			}
		}
	}
}
