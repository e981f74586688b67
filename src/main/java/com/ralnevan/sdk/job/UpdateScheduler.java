/*
 * Runs DataSyncJob on a repeating alarm about once a minute, and separately extracts the xid from
 * a registration response for RegisterJob. The alarm is inexact, so the system may shift firings
 * to batch them with other alarms. The failure and reset calls keep no state. With startNow true
 * the first sync fires immediately; otherwise it fires one interval (60000 ms) later.
 */
package com.ralnevan.sdk.job;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.melvirex.sdk.util.HttpResponse;
import com.melvirex.sdk.util.Logger;
import com.melvirex.sdk.scheduler.AlarmScheduler;
import com.melvirex.sdk.scheduler.JobScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class schedules the periodic data sync job and parses registration responses.
 */
public class UpdateScheduler implements JobScheduler {
	
	/** Interval between sync jobs, in milliseconds. */
	private static final long SYNC_INTERVAL_MS = 60000L;
	
	/**
	 * Parses the registration ID (xid) from the HTTP response object.
	 * 
	 * @param regResponse
	 *            The HTTP response object from a registration call.
	 * @return The registration ID from the response, or null if it can't be parsed.
	 */
	public static String parseRegistrationId(HttpResponse regResponse) {
		// Returns null when the body is not JSON or has no xid, because the JSONException is
		// caught here. RegisterJob treats a null result as a failed registration.
		String regId = null;
		String responseStr = regResponse.getServerResponseMessage();

		try {
			JSONObject json = new JSONObject(responseStr);
			regId = json.getString("xid");
		} catch (JSONException e) {
			Logger.error();
		}
		
		return regId;
	}
	
	@Override
	public final long getInterval(Context context) {
		return SYNC_INTERVAL_MS;
	}

	@Override
	public final String getTag() {
		return getClass().getName();
	}

	@Override
	public final void scheduleAlarm(AlarmManager am, PendingIntent sender, boolean startNow,
			Context context) {
		long interval = SYNC_INTERVAL_MS;
		long firstTime = SystemClock.elapsedRealtime() + (startNow ? 0 : interval);
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, interval, sender);
	}
	
	@Override
	public final void dispatchJob(Context context, JSONObject data) {
		AlarmScheduler.startJob(context, DataSyncJob.class, data);
	}

	@Override
	public final void markFailed(Context context) {
		
	}

	@Override
	public final void resetStatus(Context context) {
		
	}

}
