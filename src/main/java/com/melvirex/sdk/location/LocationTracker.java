/*
 * Starts the location job's repeating alarm through AlarmScheduler.
 */
package com.melvirex.sdk.location;

import android.content.Context;

import com.ralnevan.sdk.SdkBase;
import com.melvirex.sdk.scheduler.AlarmScheduler;

/**
 * Starts the repeating location updates.
 */
public final class LocationTracker {

	/**
	 * Sets the repeating location alarm (SdkBase, every LOCATION_INTERVAL), first run now.
	 */
	public static void startUpdates(Context context) {
		// force true replaces any alarm already set, and null means the fired alarm carries no job
		// parameters.
		AlarmScheduler.scheduleAlarm(new SdkBase(), context, true, true, null);
	}
}
