/*
 * Schedules one-shot retries of RegisterJob, with a delay that grows after each failure. The delay
 * comes from RegistrationBackoff, whose position is kept in preferences. Each call builds a new
 * backoff object, but it still sees the count left by earlier markFailed and resetStatus calls.
 * Example: after a reset, three markFailed calls move the index to 3, so the next scheduleAlarm
 * without startNow fires 300000 ms later.
 */
package com.ralnevan.sdk.job;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.melvirex.sdk.util.Logger;
import com.melvirex.sdk.scheduler.AlarmScheduler;
import com.melvirex.sdk.scheduler.JobScheduler;

import org.json.JSONObject;

/**
 * Class that decides how frequently we ping the registration servlet to retry registration after
 * the first attempt.
 */
public final class RegistrationRetryScheduler implements JobScheduler {
	
	private long getBackoffDelay(Context context) {
		RegistrationBackoff backOff = new RegistrationBackoff(this, context);
		return backOff.getDelayMs();
	}
	
	@Override
	public final long getInterval(Context context) {
		return getBackoffDelay(context);
	}

	@Override
	public final String getTag() {
		return getClass().getName();
	}

	@Override
	public final void scheduleAlarm(AlarmManager am, PendingIntent sender, boolean startNow,
			Context context) {
		long firstTime = SystemClock.elapsedRealtime() + (startNow ? 0 : getBackoffDelay(context));
		// set fires once, unlike the repeating alarms of the other schedulers, so every retry has
		// to be scheduled again.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, sender);
	}
	
	@Override
	public final void dispatchJob(Context context, JSONObject data) {
		AlarmScheduler.startJob(context, RegisterJob.class, data);
	}

	@Override
	public final void markFailed(Context context) {
		Logger.info();
		RetryBackoff backOff = new RegistrationBackoff(this, context);
		backOff.advance();
	}

	@Override
	public final void resetStatus(Context context) {
		Logger.info();
		RetryBackoff backOff = new RegistrationBackoff(this, context);
		backOff.reset();
	}
	
}
