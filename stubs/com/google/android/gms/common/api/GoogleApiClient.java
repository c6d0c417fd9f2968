// Stand-in for Play services' GoogleApiClient: connect() reports onConnected at once to the
// callbacks it was built with, and disconnect() has nothing to release; nothing is behind it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}
	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}
	private final ConnectionCallbacks callbacks;

	private GoogleApiClient(ConnectionCallbacks callbacks)
	{
		this.callbacks = callbacks;
	}
	public void connect()
	{
		// Calls back inside connect(); Play services connects asynchronously.
		callbacks.onConnected(null);
	}
	public void disconnect()
	{
	}
	public static class Builder
	{
		private final ConnectionCallbacks callbacks;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener)
		{
			this.callbacks = callbacks;
		}
		public Builder addApi(Object api)
		{
			return this;
		}
		public Builder addScope(Object scope)
		{
			return this;
		}
		public Builder setGravityForPopups(int gravity)
		{
			return this;
		}
		public GoogleApiClient build()
		{
			return new GoogleApiClient(callbacks);
		}
	}
}
