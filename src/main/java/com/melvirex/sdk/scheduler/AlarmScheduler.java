/*
 * Two paths meet here. scheduleAlarm builds a broadcast intent whose action is the scheduler's tag
 * and lets the JobScheduler register it with AlarmManager; AlarmReceiver later rebuilds that
 * scheduler from the action. startJob instead launches a subclass service directly. Either way the
 * parameters travel as a JSON string under one extra and are parsed back by getJobData. Subclasses
 * override handleJob, or handleIntent to act before the job.
 */
package com.melvirex.sdk.scheduler;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.SdkBase;
import com.ralnevan.sdk.SdkPrefs;
import com.ralnevan.sdk.job.UpdateScheduler;
import com.melvirex.sdk.util.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service that runs a background job, and the alarms that start the jobs. A job's
 * parameters travel as JSON in the intent.
 */
public abstract class AlarmScheduler extends IntentService {

	/**
	 * The same key is used on alarm and service intents, and both readers go through getJobData.
	 */
	private static final String JOB_DATA = "com.ralnevan.sdk.JOB_DATA";

	public AlarmScheduler(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Parsing happens once here; a missing or malformed extra reaches handleIntent as null.
		handleIntent(intent, getJobData(intent));
	}

	/**
	 * Handles an intent that started the service; by default runs the job.
	 */
	protected void handleIntent(Intent intent, JSONObject data) {
		handleJob(intent, data);
	}

	/**
	 * The job's work, on the service's worker thread.
	 */
	protected void handleJob(Intent intent, JSONObject data) {
	}

	/**
	 * The job parameters an intent carries, or null.
	 */
	static JSONObject getJobData(Intent intent) {
		String data = intent.getStringExtra(JOB_DATA);
		if (data != null) {
			try {
				// Malformed JSON is logged and treated as no parameters.
				return new JSONObject(data);
			} catch (JSONException e) {
				Logger.logException();
			}
		}
		return null;
	}

	/**
	 * Starts the job service with its parameters.
	 */
	public static void startJob(Context context, Class job, JSONObject data) {
		Intent intent = new Intent(context, job);
		if (data != null) {
			intent.putExtra(JOB_DATA, data.toString());
		}
		context.startService(intent);
	}

	/**
	 * Sets the scheduler's alarm, which hands the parameters to its job when it fires.
	 * @param force replace the alarm when one is already set
	 * @param startNow fire without the first wait
	 */
	public static void scheduleAlarm(JobScheduler listener, Context context, boolean force,
			boolean startNow, JSONObject data) {
		Intent intent = getAlarmIntent(listener, context);
		// FLAG_NO_CREATE only looks up an existing PendingIntent with the same action and class.
		// Without force, an alarm already set is left alone, along with its old parameters.
		if (!force && PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null) {
			return;
		}
		if (data != null) {
			intent.putExtra(JOB_DATA, data.toString());
		}
		// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so new parameters
		// reach the next firing.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		listener.scheduleAlarm((AlarmManager) context.getSystemService(Context.ALARM_SERVICE),
				sender, startNow, context);
	}

	/**
	 * As scheduleAlarm, with the parameters as a map (or null).
	 */
	public static void scheduleAlarmFromMap(JobScheduler listener, Context context, boolean force,
			boolean startNow, Map params) {
		// new JSONObject(map) converts the map's entries; a null map means no parameters.
		scheduleAlarm(listener, context, force, startNow, params != null ? new JSONObject(params) : null);
	}

	/**
	 * Cancels the scheduler's alarm, if set.
	 */
	public static void cancelAlarm(JobScheduler listener, Context context) {
		// Both the alarm and the PendingIntent are cancelled, so a later FLAG_NO_CREATE lookup
		// finds nothing and a non-forced schedule sets the alarm again.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0,
				getAlarmIntent(listener, context), PendingIntent.FLAG_NO_CREATE);
		if (sender != null) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(sender);
			sender.cancel();
		}
	}

	/**
	 * Schedules the background jobs: the data sync, and the location updates when they repeat.
	 */
	public static void scheduleJobs(Context context, boolean force, boolean startNow) {
		scheduleAlarm(new UpdateScheduler(), context, force, startNow, null);
		if (SdkPrefs.isLocRepeatingUpdate(context)) {
			scheduleAlarm(new SdkBase(), context, force, startNow, null);
		}
	}

	private static Intent getAlarmIntent(JobScheduler listener, Context context) {
		// Extras don't count in PendingIntent matching and the request code is always 0, so each
		// tag maps to exactly one alarm.
		return new Intent(listener.getTag()).setClass(context, AlarmReceiver.class);
	}
}
