package com.melvirex.sdk.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import org.json.JSONObject;

/**
 * A background job run by alarm: it sets its own alarm and starts its job when the alarm fires.
 */
public interface JobScheduler {

	/** The time between runs, in milliseconds. */
	long getInterval(Context context);

	/** The name the job's alarm is set under; TaskFactory.create rebuilds the scheduler from it. */
	String getTag();

	/** Sets the alarm that sends the given intent; startNow fires it without the first wait. */
	void scheduleAlarm(AlarmManager am, PendingIntent sender, boolean startNow, Context context);

	/** Starts the job for a fired alarm. */
	void dispatchJob(Context context, JSONObject data);

	/** Called when the job's task failed and is scheduled again. */
	void markFailed(Context context);

	/** Called when the job's task status is reset. */
	void resetStatus(Context context);
}
