/*
 * Runnable that records an OS notification-enabled event, stamped with the current formatted date,
 * through the click tracker; enableNotifications starts it on a new thread.
 */
package com.melvirex.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.SdkBase;
import com.melvirex.sdk.stats.ClickTracker;
import com.melvirex.sdk.stats.EventName;

import java.util.Date;

/**
 * The task that pushes notification enabled info.
 */
final class NotifEnabledTask implements Runnable {

	private Context context;

	NotifEnabledTask(Context context) {
		this.context = context;
	}

	public final void run() {
		ClickTracker.trackEvent(context, EventName.OS_NOTIF_ENABLED, SdkBase
				.formatDate(new Date()));
	}
}
