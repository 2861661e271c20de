// Stand-in for Google Play services: com.google.android.gms.common.api.GoogleApiClient. It
// connects at once (an auto-managed client as soon as it is built); location updates asked
// through it stop when it disconnects.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<android.location.LocationListener> locationListeners = new ArrayList<android.location.LocationListener>();
	private boolean connected;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
	}

	public void connect() {
		if (connected) {
			return;
		}
		connected = true;
		for (ConnectionCallbacks callbacks : connectionCallbacks) {
			callbacks.onConnected(null);
		}
	}

	public void disconnect() {
		connected = false;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (android.location.LocationListener listener : locationListeners) {
			locationManager.removeUpdates(listener);
		}
		locationListeners.clear();
	}

	public boolean isConnected() {
		return connected;
	}

	/** For the stand-in FusedLocationApi. */
	public Context getContext() {
		return context;
	}

	/** For the stand-in FusedLocationApi: removed again on disconnect. */
	public void addLocationListener(android.location.LocationListener listener) {
		locationListeners.add(listener);
	}

	public static final class Builder {

		private final Context context;
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private boolean autoManage;

		public Builder(Context context) {
			this.context = context;
		}

		/** Every API is at hand once connected. */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		/** Connecting never fails here, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
			autoManage = true;
			return this;
		}

		public GoogleApiClient build() {
			GoogleApiClient client = new GoogleApiClient(context, connectionCallbacks);
			if (autoManage) {
				client.connect();
			}
			return client;
		}
	}
}
