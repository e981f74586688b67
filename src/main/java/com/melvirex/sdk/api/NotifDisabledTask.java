/*
 * Runnable that records an OS notification-disabled event, stamped with the current formatted
 * date, through the click tracker; disableNotifications starts it on a new thread.
 */
package com.melvirex.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.SdkBase;
import com.melvirex.sdk.stats.ClickTracker;
import com.melvirex.sdk.stats.EventName;

import java.util.Date;

/**
 * The task that pushes notification disabled info.
 */
final class NotifDisabledTask implements Runnable {

	private Context context;

	NotifDisabledTask(Context context) {
		this.context = context;
	}

	public final void run() {
		ClickTracker.trackEvent(context, EventName.OS_NOTIF_DISABLED, SdkBase
				.formatDate(new Date()));
	}
}
