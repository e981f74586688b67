package com.melvirex.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.SdkBase;
import com.ralnevan.sdk.SdkPrefs;
import com.melvirex.sdk.scheduler.AlarmScheduler;
import com.melvirex.sdk.location.LocationTracker;

/**
 * 
 *public class manage the SDK enabling/disabling.
 */
public class SdkToggle {
	
	
	/**
	 * A methods to Turn on the SDK LBS service
	 * @param context  The application's context (for location service)
	 */
	
	public static void enableSdk(Context context) {
		// Location updates start only when a registration id is stored and repeating updates are
		// not already on, so repeated calls never start a second tracker.
		String xid = SdkPrefs.getXid(context);
		if (xid != null) {
			boolean isSet = SdkPrefs.isLocRepeatingUpdate(context);
			if (!isSet) {
				LocationTracker.startUpdates(context);
			}
		}
		SdkPrefs.setLocRepeatingUpdate(true, context);
	}
	
	
	/**
	 * A methods to Turn off the SDK LBS service
	 * @param context  The application's context (for location service)
	 */
	public static void disableSdk(Context context) {
		// The alarm is cancelled only while the flag says updates repeat; the flag is cleared
		// either way.
		if (SdkPrefs.isLocRepeatingUpdate(context)) {
			AlarmScheduler.cancelAlarm(
					new SdkBase(), context);
		}
		SdkPrefs.setLocRepeatingUpdate(false, context);
	}
	
}
