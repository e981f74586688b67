package com.melvirex.sdk.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.ralnevan.sdk.NotificationReceiver;
import com.ralnevan.sdk.SdkPrefs;
import com.melvirex.sdk.scheduler.AlarmScheduler;
import com.ralnevan.sdk.job.RegistrationRetryScheduler;
import com.ralnevan.sdk.job.RegistrationType;
import com.melvirex.sdk.stats.ClickTracker;
import com.melvirex.sdk.stats.EventName;
import com.melvirex.sdk.queue.RegistrationQueueProvider;
import com.melvirex.sdk.util.Logger;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The class responsible for receiving cloud messages from the server.
 * In general it will be from C2DM service.<br>
 * 
 */
public class C2dmReceiver extends AlarmScheduler {
	private NotificationManager notificationManager;
	/**
	 * Replaced for each displayed notification. Its hashCode is both the notification id and the
	 * PendingIntent request code.
	 */
	private UUID notificationId;
	/**
	 * Object used as a lock for sequential handling of registrations
	 */
	
	private static final Object lock = new Object();

	/** Handle intent if it's C2DM received session */
	/**
	 * The Cloud can send a message to the client using this intent
	 * @param intent The intent containing data for client (Notification)
	 * @param jobParams Parameters for internal SDK stuff
	 */
	@Override
	protected void handleIntent(Intent intent, JSONObject jobParams) {
		Context context = getApplicationContext();
		// Only registration and receive actions are handled; any other action is ignored.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			String removed = intent.getStringExtra("unregistered");
			Logger.info();
			// Unregistered takes precedence over error, and error over a new id. An intent with
			// none of these calls onRegistered with a null id.
			if (removed != null) {
				// Remember we are unregistered
				onUnregistered(context);
			} else if (error != null) {
				// we are not registered, can try doing it again later
				Logger.error();
				onError(context, error);
			} else {
				onRegistered(context, registrationId);
			}
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			showNotification(context, intent);
		}
	}

	
	public C2dmReceiver() {
		super(null);
	}

	/**
	 * Called when a cloud message has been received.<br>
	 * 
	 * @param context
	 *            The application's context.
	 * @param intent
	 *            The intent passed to this Receiver, will contain the Data for updated message.
	 */
	protected void showNotification(Context context, Intent intent) {
		// check if the developer has messages notifications disabled.
		if (!SdkPrefs.isNotifEnabled(context)) {
			// With notifications disabled, nothing is tracked or broadcast, not even the
			// acknowledgement.
			return;
		}
		
		// log the received message
		Logger.logAction();
		Logger.debug();
		// The acknowledgement and the client broadcast happen for every received message, before
		// the action type check.
		String notifId = intent.getStringExtra("com.ralnevan.sdk.NOTIF_ID");
		ClickTracker.trackEvent(context, EventName.SN_ACK, notifId);
		// notify the client
		sendFeedback(context, "com.ralnevan.sdk.MSG_RCVD", intent.getExtras(), null);
		String customActionType = intent.getStringExtra("com.ralnevan.sdk.NOTIF_ACTION_TYPE");
		
		// A status-bar notification is built only when an action type is present and is not the
		// rich one. Other messages are only acknowledged.
		if(customActionType != null && !customActionType.equals("com.ralnevan.sdk.RICH_NOTIF")){
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = SdkPrefs.getNotifIcon(context);
			// Tags are stripped before HTML decoding, so entities such as &amp; still become
			// characters. The title and content extras must be present here.
			String title = Html.fromHtml(intent.getStringExtra("com.ralnevan.sdk.NOTIFICATION_TITLE").replaceAll("\\<[^>]*>","")).toString();
			String message = Html.fromHtml(intent.getStringExtra("com.ralnevan.sdk.NOTIFICATION_CONTENT").replaceAll("\\<[^>]*>","")).toString();
			Log.i("*******","********** Content: "+message);
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, title, when);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Tapping delivers this intent, with all its extras, to NotificationReceiver.
			intent.setClass(context, NotificationReceiver.class);
			// a fresh id for each displayed notification
			notificationId = UUID.randomUUID();
			// A distinct request code keeps each PendingIntent separate, so their extras are not
			// shared. With flags 0, an existing match of the same code is reused.
			PendingIntent contentIntent = PendingIntent.getBroadcast(this, notificationId.hashCode(), intent, 0);
			notification.setLatestEventInfo(context, title, message, contentIntent);
			notificationManager.notify(notificationId.hashCode(), notification);
			// The displayed event reports the same notification id as the acknowledgement.
			ClickTracker.trackEvent(context, EventName.SN_DISP, intent.getStringExtra("com.ralnevan.sdk.NOTIF_ID"));
		}
	}


	/**
	 * Notification from C2DM that the registration has been successful. <br>
	 * and store the registration Id.
	 * @param context The application's context.
	 * @param registrationId the registration Id that is used as communication Channel with the push services.
	 */
	public void onRegistered(Context context, String registrationId) {
		// The static lock is shared with onError, so registration results are handled one at a
		// time.
		synchronized (lock) {
			Logger.debug();
			Logger.logAction();
			RegistrationQueueProvider queue = new RegistrationQueueProvider(context);
			String currentId = SdkPrefs.getRegistrationId(context);
			// With an id already stored, the new id is saved and an update is queued. The queue
			// head is not completed here.
			if(currentId != null && currentId.length() != 0){
				SdkPrefs.setRegistrationId(context, registrationId);
				HashMap<String, String> pref = new HashMap<String, String>();
				pref.put("REGISTRATION_TYPE", RegistrationType.RALNEVAN_UPDATE.name());
				RegistrationQueueProvider provider = new RegistrationQueueProvider(context);
				RegistrationRetryScheduler scheduler = new RegistrationRetryScheduler();
				provider.addTask(scheduler,pref);
			}else{ //no registration id stored yet
				// First id: save it, complete the queued head task, then queue the server
				// registration. When the head was the only task, addTask then finds an empty queue
				// and schedules at once.
				SdkPrefs.setRegistrationId(context, registrationId);
				//update the rgistration task status into Success
				queue.onSucceeded();
				//submit registration task
				HashMap<String, String> pref = new HashMap<String, String>();
				pref.put("REGISTRATION_TYPE", RegistrationType.RALNEVAN_REGISTRATION.name());
				RegistrationQueueProvider provider = new RegistrationQueueProvider(context);
				RegistrationRetryScheduler scheduler = new RegistrationRetryScheduler();
				provider.addTask(scheduler,pref);
			}
		}
	}

	/*************** REGISTERING, UNREGISTERING AND HANDLING MESSAGES FROM C2DM ***********/
	/**
	 * Retry registration to C2DM in case of error.
	 * @param context The application's context.
	 * @param error String message that describes the error.
	 */
	public void onError(Context context, String error) {
		synchronized (lock) {
			Logger.debug();
			Logger.logAction();
			// Only SERVICE_NOT_AVAILABLE is retried; other error codes are only reported to the
			// client.
			if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				// if we are registered
				String currentId = SdkPrefs.getRegistrationId(context);
				if(currentId != null && currentId.length() != 0){
					// we can try it again later, start the retry service
					HashMap<String, String> pref = new HashMap<String, String>();
					pref.put("REGISTRATION_TYPE", RegistrationType.C2DM_REGISTRATION.name());
					// When already registered, the retry is scheduled directly by alarm, outside
					// the queue. Otherwise the queued head task is marked failed and rescheduled.
					AlarmScheduler.scheduleAlarmFromMap(
							new RegistrationRetryScheduler()
							, context, true, false, pref);
				}else // if we are not registered yet
				{
					RegistrationQueueProvider queue = new RegistrationQueueProvider(context);
					queue.onFailed();
				}
			}
			// The client receives the error broadcast for every error, whether retried or not.
			sendFeedback(context, "com.ralnevan.sdk.SDK_ERROR", null, error);
		}
	}

	/**
	 * Called when the device has been unregistered; notifies the client.
	 * @param context The application's context.
	 */
	public void onUnregistered(Context context) {
		Logger.debug();
		sendFeedback(context, "com.ralnevan.sdk.SDK_UNREGISTERD", null, null);
	}

	/*************** HELPER FUNCTIONS **************/
	/**
	 * Send feedback to the client
	 * @param context The application's context.
	 * @param feedbackKey The type of the feedback.
	 * @param bundle Any extras that has been received with the intenet.
	 * @param error the errorId string.
	 */
	public static void sendFeedback(Context context, String feedbackKey, Bundle bundle, String error) {
		Intent intent = new Intent();
		// The broadcast is limited to the app's own package. A null bundle or error is still put
		// as an extra.
		intent.setPackage(context.getPackageName());
		intent.setAction("com.ralnevan.sdk.NOTIFIER");
		intent.putExtra("FEEDBACK_KEY", feedbackKey);
		intent.putExtra("com.ralnevan.sdk.BUNDLE_EXTRAS", bundle);
		intent.putExtra("com.ralnevan.sdk.ERROR_ID_EXTRA", error);
		context.sendBroadcast(intent);
	}
}
