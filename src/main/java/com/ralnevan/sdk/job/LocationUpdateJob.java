/*
 * Background job dispatched by SdkBase's repeating alarm. Each run asks LocationUpdater for a
 * location update, using the application context.
 */
package com.ralnevan.sdk.job;

import android.content.Context;
import android.content.Intent;

import com.melvirex.sdk.location.LocationUpdater;
import com.melvirex.sdk.scheduler.AlarmScheduler;

import org.json.JSONObject;

public class LocationUpdateJob extends AlarmScheduler {

	public LocationUpdateJob() {
		super(LocationUpdateJob.class.getName());
	}

	@Override
	protected void handleJob(Intent jobIntent, JSONObject data) {
		Context context = getApplicationContext();
		LocationUpdater.updateLocation(context);
	}

}
