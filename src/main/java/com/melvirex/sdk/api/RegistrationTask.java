package com.melvirex.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.SdkPrefs;
import com.ralnevan.sdk.job.RegistrationRetryScheduler;
import com.ralnevan.sdk.job.RegistrationType;
import com.melvirex.sdk.queue.RegistrationQueueProvider;
import com.melvirex.sdk.util.Logger;

import java.util.HashMap;

/**
 * The task for C2DM registration.
 */
final class RegistrationTask implements Runnable {

	private Context context;

	RegistrationTask(Context context) {
		this.context = context;
	}

	/**
	 * Queues one registration of type C2DM_REGISTRATION. A failed enqueue is logged and sets the
	 * app-opened flag again, so the next register call queues it anew.
	 */
	public final void run() {
		try {
			HashMap<String, String> pref = new HashMap<String, String>();
			pref.put("REGISTRATION_TYPE", RegistrationType.C2DM_REGISTRATION.name());
			RegistrationQueueProvider provider = new RegistrationQueueProvider(context);
			RegistrationRetryScheduler scheduler = new RegistrationRetryScheduler();
			provider.addTask(scheduler,pref);
		} catch (Exception e) {
			Logger.logException();
			SdkPrefs.setAppOpened(context, true);
		}
	}
}
