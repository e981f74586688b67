/*
 * Forwards the C2DM broadcasts to the C2dmReceiver service.
 */
package com.melvirex.sdk.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the C2DM REGISTRATION and RECEIVE broadcasts and passes them on to the C2dmReceiver
 * service.
 */
public class C2dmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The received intent is reused, so the service gets the broadcast's action and extras
		// unchanged.
		intent.setClass(context, C2dmReceiver.class);
		context.startService(intent);
	}
}
