package com.melvirex.sdk.api;

import android.content.Context;
import android.os.Build;

import com.ralnevan.sdk.SdkBase;
import com.ralnevan.sdk.SdkPrefs;
import com.melvirex.sdk.util.Logger;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * Public class to allow developer the ability to register the device, and to enabling/disabling notifications
 */
public final class SdkInitializer {

	
	/**
	 * Get the Registration-Id which Uniquely identify the apps on this device, it can be used
	 * by the developer to identify its server side for relevant messages to specific users<br>
	 * 
	 * @param context  The application's context.
	 * @return The Registration-Id for this device, or null is the apps is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return SdkPrefs.getXid(context);
	}

	/**
	 * Set the notification icon to be displayed in the status bar.
	 * 
	 * @param icon A resource ID in the application's package of the drawable to use.
	 * @param context The application's context.
	 * @see android.app.Notification#icon
	 */
	public static void setNotifMode(int icon, Context context) {
		SdkPrefs.setNotifIcon(icon, context);
	}

	/**
	 * Register the Application on the device as client of the push service.
	 * 
	 * @param context The application's context.
	 * @param apiKey The application's api key.
	 * @param senderId The Sender ID is the Email that was used to register at AndroidManifest.xml d the https://code.google.com/apis/console when registaring to Android Cloud-to-Device Messaging (C2DM) Service.
	 * @exception IllegalArgumentException Exception occurs when apiKey is null or empty,or when senderID is null or empty
	 * @exception IllegalArgumentException Exception occurs when context is null
	 */
	
	public synchronized static void register(Context context, String apiKey,
			String senderId) {
		// The key and sender id are checked before the context, so a null context with a bad key
		// reports the key error.
		if (apiKey == null || apiKey.length() == 0) {
			throw new IllegalArgumentException(
					"App Key should not be null or empty.");
		}
		if (senderId == null || senderId.length() == 0) {
			throw new IllegalArgumentException(
					"Sender Id should not be null or empty.");
		}
		if (context == null) {
			throw new IllegalArgumentException(
					"Context should not be null.");
		}
		// store the application info
		if(SdkPrefs.isAppOpened(context)){
			// Runs only while the app-opened flag is set. Clearing it below makes later register
			// calls skip storing the keys and queuing registration.
			Logger.debug();
			Logger.logAction();
			SdkPrefs.setAppKey(context, apiKey);
			SdkPrefs.setSenderId(context, senderId);
			//reset the flag so this block runs only once
			SdkPrefs.setAppOpened(context, false);
			// register the application (on background thread)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// Registration is queued only on API level 8 and up. On older devices the flag is
				// still cleared, so no registration is ever queued.
				Thread regTask = new Thread(new RegistrationTask(context));
				regTask.start();
			}
		}
		// The open task runs on every register call, outside the once-only block, and limits its
		// own reporting by time.
		Thread openTask = new Thread(new AppOpenTask(context));
		openTask.start();
	}
	
	
	/**
	 * A methods to Enable register device Notifications 
	 * @param context  The application's context.
	 */
	public static void enableNotifications(Context context) {
		// The preference is written before the thread starts, so the setting holds even if
		// reporting to the server fails.
		SdkPrefs.setNotifEnabled(context, true);
		// Update the server about the enabled notification.
		new Thread(new NotifEnabledTask(context)).start();
	}
	
	/**
	 * A methods to disable register device Notifications 
	 * @param context  The application's context.
	 */
	public static void disableNotifications(Context context) {
		SdkPrefs.setNotifEnabled(context, false);
		// Update the server about the disabled notification.
		new Thread(new NotifDisabledTask(context)).start();
	}
	
	
	/**
	 * With nothing stored, the default is the formatted epoch, so the first open always counts as
	 * older than 15 minutes. An unparsable stored date returns null, and AppOpenTask then skips
	 * reporting.
	 */
	static Calendar getLastOpenTime(Context context) {
		Calendar calendar = null;
		try {
			String dateStr = SdkBase.formatDate(new Date(0));
			calendar = SdkBase.parseDate(SdkBase.getStringPref(context, "appLastOpen", dateStr));
		} catch (ParseException e) {
			// keep null when the stored date can't be parsed
		}
		return calendar;
	}
	
	
}
