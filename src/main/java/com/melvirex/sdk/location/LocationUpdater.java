/*
 * Picks the freshest cached fix among the enabled providers, builds a JSON body of latitude,
 * longitude, accuracy and formatted time, and posts it for the stored device id and app key. Only
 * a 204 reply is logged as success.
 */
package com.melvirex.sdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ralnevan.sdk.SdkBase;
import com.ralnevan.sdk.SdkPrefs;
import com.melvirex.sdk.util.HttpResponse;
import com.melvirex.sdk.util.Logger;
import com.melvirex.sdk.util.SdkAction;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONObject;

/**
 * Sends the device's location to the push server.
 */
public final class LocationUpdater {

	/**
	 * Posts the newest last known location of the enabled providers; nothing without one.
	 */
	public static void updateLocation(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		// getProviders(true) returns only enabled providers, and each may have no cached fix, so
		// nulls are skipped and the newest time wins; for example, fixes at 1000 ms and 1500 ms
		// keep the 1500 one.
		for (String provider : locationManager.getProviders(true)) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && (location == null || last.getTime() > location.getTime())) {
				location = last;
			}
		}
		// With no fix from any provider, nothing is sent and nothing is logged.
		if (location == null) {
			return;
		}
		// Any failure, from building the JSON to the network call, is logged and dropped; no retry
		// is made here.
		try {
			JSONObject locationJSON = new JSONObject();
			locationJSON.put("lat", location.getLatitude());
			locationJSON.put("lon", location.getLongitude());
			locationJSON.put("accuracy", location.getAccuracy());
			locationJSON.put("timestamp", SdkBase.formatDate(new Date(location.getTime())));
			String locationData = locationJSON.toString();
			HttpResponse httpResponse = SdkBase.post("https://sdk.api.pushservice.example/2.0/users/"
					+ SdkPrefs.getXid(context) + "/location?appKey=" + SdkPrefs.getAppKey(context),
					locationData);
			if (httpResponse.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
				Logger.logAction(SdkAction.RALNEVAN_LOC_UPDATE, "success", locationData);
			} else {
				Logger.logActionFailure();
			}
		} catch (Exception e) {
			Logger.logException();
		}
	}
}
