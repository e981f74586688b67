/*
 * Background job dispatched by UpdateScheduler's alarm. Each run uploads the stored stats through
 * ClickTracker, using the application context.
 */
package com.ralnevan.sdk.job;

import android.content.Context;
import android.content.Intent;

import com.melvirex.sdk.scheduler.AlarmScheduler;
import com.melvirex.sdk.stats.ClickTracker;

import org.json.JSONObject;

public class DataSyncJob extends AlarmScheduler {

	public DataSyncJob() {
		super(DataSyncJob.class.getName());
	}

	@Override
	protected void handleJob(Intent jobIntent, JSONObject data) {
		Context context = getApplicationContext();
		ClickTracker.sendStats(context);
	}

}
