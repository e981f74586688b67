/*
 * Rebuilds the scheduler named by the alarm's action and passes it the JSON parameters stored on
 * the alarm.
 */
package com.melvirex.sdk.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the fired alarms (the action is the scheduler's tag) and hands each to its job.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An action that names no loadable JobScheduler makes TaskFactory.create throw
		// IllegalArgumentException here.
		TaskFactory.create(intent.getAction()).dispatchJob(context, AlarmScheduler.getJobData(intent));
	}
}
