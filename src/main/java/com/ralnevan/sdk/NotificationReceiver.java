/*
 * Handles a tap on a notification action. It first records a click stat that carries the
 * notification id, then builds an activity intent from the action-type extra and starts it. A
 * custom action becomes an intent with that action string, a URL becomes a view intent, and the
 * show type opens this app's launcher activity. Any other type, or a URL type with no data, only
 * records the click.
 */
package com.ralnevan.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvirex.sdk.util.Logger;
import com.melvirex.sdk.stats.ClickTracker;
import com.melvirex.sdk.stats.EventName;

/**
 * The receiver used to handle notification action intents. It records the click and opens
 * whatever the notification's action points to.
 */
public class NotificationReceiver extends BroadcastReceiver {

	/** {@inheritDoc} */
	@Override
	public void onReceive(Context context, Intent intent) {
		// log a stat for the SN click, with the notification id.
		ClickTracker.trackEvent(context, EventName.SN_CLICKED, intent.getStringExtra("com.ralnevan.sdk.NOTIF_ID"));
		
		// figure out where to send the user
		String actionType = intent.getStringExtra("com.ralnevan.sdk.NOTIF_ACTION_TYPE");
		Logger.debug();
		Intent launchIntent = null;

		if ("com.ralnevan.sdk.CUSTOM_ACTION".equals(actionType)) {
			String intentAction = intent.getStringExtra("com.ralnevan.sdk.NOTIF_ACTION_DATA");
			launchIntent = new Intent(intentAction);
		} else if ("com.ralnevan.sdk.OPEN_URL".equals(actionType)) {
			String url = intent.getStringExtra("com.ralnevan.sdk.NOTIF_ACTION_DATA");
			if (url != null) {
				Uri uri = Uri.parse(url);
				launchIntent = new Intent(Intent.ACTION_VIEW, uri);
			}
		} else if ("com.ralnevan.sdk.SHOW_NOTIF".equals(actionType)) {
			// Targets this app's own package. The package manager returns null when the package
			// has no launcher activity, and the check below then starts nothing.
			launchIntent = context.getPackageManager().getLaunchIntentForPackage(
					context.getPackageName());
		}
		
		if (launchIntent != null) {
			// add all of the data from the click intent to the launch intent.
			launchIntent.putExtras(intent.getExtras());
			// A receiver has no activity task of its own, so NEW_TASK is required to start an
			// activity from this context. CLEAR_TOP removes any activities above an existing
			// instance of the target in that task.
			launchIntent.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// send the user to wherever they wanted to go.
			context.startActivity(launchIntent);
		}
	}
}
