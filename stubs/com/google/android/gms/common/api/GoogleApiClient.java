package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Play services' {@code GoogleApiClient} (see {@code ConnectionResult} for why there
 * is no real one). The services behind it are in-process stand-ins, so {@link #connect()} always
 * succeeds: the client is connected at once and {@code onConnected} is delivered on the main thread
 * right after, as the real client calls back asynchronously.
 */
public class GoogleApiClient {

	private final Context context;
	private final Set<Api<?>> apis;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;
	private boolean connecting;

	GoogleApiClient(Context context, Set<Api<?>> apis, List<ConnectionCallbacks> callbacks,
			List<OnConnectionFailedListener> failedListeners) {
		this.context = context;
		this.apis = Collections.unmodifiableSet(apis);
		this.connectionCallbacks = callbacks;
		this.failedListeners = failedListeners;
	}

	public Context getContext() {
		return context;
	}

	public boolean hasConnectedApi(Api<?> api) {
		return connected && apis.contains(api);
	}

	public synchronized void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (GoogleApiClient.this) {
					if (!connecting) {
						return; // disconnected before the connection came up
					}
					connecting = false;
					connected = true;
				}
				for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public synchronized void disconnect() {
		connecting = false;
		connected = false;
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	public synchronized boolean isConnecting() {
		return connecting;
	}

	/** Receives the connection state of a {@link GoogleApiClient}. */
	public interface ConnectionCallbacks {
		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	/** Receives a failed connection of a {@link GoogleApiClient}. */
	public interface OnConnectionFailedListener {
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
	}

	/** Builds a {@link GoogleApiClient} with its services and listeners. */
	public static final class Builder {
		private final Context context;
		private final Set<Api<?>> apis = new LinkedHashSet<Api<?>>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			if (context == null) {
				throw new NullPointerException("Null context is not permitted.");
			}
			this.context = context;
		}

		public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
			if (api == null) {
				throw new NullPointerException("Api must not be null");
			}
			apis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			if (listener == null) {
				throw new NullPointerException("Listener must not be null");
			}
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			if (listener == null) {
				throw new NullPointerException("Listener must not be null");
			}
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			if (apis.isEmpty()) {
				throw new IllegalArgumentException("must call addApi() to add at least one API");
			}
			return new GoogleApiClient(context, apis, callbacks, failedListeners);
		}
	}
}
