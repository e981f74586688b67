package com.melvirex.sdk.api;

import android.app.AlarmManager;
import android.content.Context;

import com.ralnevan.sdk.SdkBase;
import com.ralnevan.sdk.SdkPrefs;
import com.melvirex.sdk.scheduler.AlarmScheduler;
import com.melvirex.sdk.stats.ClickTracker;
import com.melvirex.sdk.stats.EventName;

import java.util.Calendar;

/**
 * The task that modifies app open time preferences.
 */
final class AppOpenTask implements Runnable {

	private Context context;

	AppOpenTask(Context context) {
		this.context = context;
	}

	public final void run() {
		// A null last open time skips all reporting and scheduling.
		Calendar lastOpen = SdkInitializer.getLastOpenTime(context);
		Calendar now = Calendar.getInstance();
		// report an app open at most once every 15 minutes
		if (lastOpen != null
				&& (now.getTimeInMillis() - lastOpen.getTimeInMillis() > AlarmManager.INTERVAL_FIFTEEN_MINUTES)) {
			// The new time is saved before the event is tracked.
			SdkBase.setStringPref(context, "appLastOpen",
					SdkBase.formatDate(now.getTime()));
			ClickTracker.trackEvent(context, EventName.APP_OPENED, SdkBase
					.formatDate(now.getTime()));
			// Jobs are scheduled only after register has cleared the app-opened flag.
			if(!SdkPrefs.isAppOpened(context)){
				// schedule the background jobs
				AlarmScheduler.scheduleJobs(context, false, true);
			}
		}
	}
}
