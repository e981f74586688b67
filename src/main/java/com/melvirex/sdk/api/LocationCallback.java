package com.melvirex.sdk.api;

import android.location.Location;

/*
 * Callback to receive location updates from the location tracker
 */
public interface LocationCallback {
	/**
	 * Called with the provider_check flag and the newly reported location.
	 */
	public void onLocationChanged(boolean provider_check, Location result);
}
