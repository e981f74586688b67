/*
 * Gives a name and a default to every SDK setting on top of SdkBase's preference helpers, so
 * callers work with settings by meaning rather than by key. Each setter and its getter must use
 * the identical key text, such as REGISTERATION_ID, or a stored value will not be found. Most
 * string getters fall back to an empty string. The old app key and the xid fall back to null,
 * which RegisterJob uses to tell "never stored" apart. The install ID is not stored here; it is
 * read from the system's ANDROID_ID on each call.
 */
package com.ralnevan.sdk;

import android.app.AlarmManager;
import android.content.Context;
import android.provider.Settings;

/** Class that wraps access to the SDK shared preferences (settings). */
public final class SdkPrefs extends SdkBase {
	
	/**
	 * Holds the preference key for the previous app key. The setter and getter below both read it,
	 * so changing its text loses any value already stored.
	 */
	private static String oldAppKey = "oldAppKey";

	/**
	 * Sets status bar icon resource.
	 * 
	 * @param res
	 *            icon object
	 */
	public static void setNotifIcon(int res, Context c) {
		// Stored as an int resource id. getNotifIcon falls back to the system default app icon
		// when nothing was set.
		setIntPref(c, "NOTIF_ICON", res);
	}

	/**
	 * Sets C2DM sender ID.
	 * 
	 * @param senderId
	 *            C2DM sender ID.
	 */
	public static void setSenderId(Context c, String senderId) {
		setStringPref(c, "SENDER_ID", senderId);
	}

	/**
	 * Enables or disables notifications.
	 * 
	 * @param enable
	 *            {@code true} to enable notifications.
	 */
	public static void setNotifEnabled(Context c, boolean enable) {
		setBooleanPref(c, "ENABLE_NOTIF", enable);
	}
	
	/**
	 * RegisterJob reads this after the first successful registration to decide whether to start
	 * location updates. It defaults to false.
	 */
	public static void setLocRepeatingUpdate(boolean b, Context c) {
		setBooleanPref(c, "locRepeatingUpdate",b);
	}
	
	/**
	 * Set the Id of the current application.
	 * 
	 * @param appKey
	 *            Application Id.
	 */

	public static void setAppKey(Context c, String appKey) {
		setStringPref(c, "APP_KEY", appKey);
	}
	
	
	/**
	 * Update the isOpened value to be the same as the passing value
	 * 
	 * @param isOpened
	 *            Boolean value of true or false.
	 */
	public static void setAppOpened(Context c, boolean isOpened) {
		setBooleanPref(c, "APP_OPENED", isOpened);
	}

	/**
	 * Sets the installed application push registration ID.
	 * 
	 * @param regId
	 *            Application-specific push registration ID.
	 */
	public static void setRegistrationId(Context c,String regId) {
		setStringPref(c, "REGISTERATION_ID", regId);
	}

	/**
	 * Returns the location update interval (in milliseconds).
	 * 
	 * @return location update interval
	 */
	public static long getLocationInterval(Context c) {
		// Falls back to AlarmManager.INTERVAL_FIFTEEN_MINUTES, which is 900000 ms. SdkBase uses
		// this value both as the repeat period and as the delay before the first alarm.
		return getLongPref(c, "LOCATION_INTERVAL",
				AlarmManager.INTERVAL_FIFTEEN_MINUTES);
	}

	/**
	 * Stores the application key that was used before the current one.
	 * 
	 * @param appKey
	 *            The previous application key.
	 */
	public static void setOldAppKey(Context context, String appKey) {	
		setStringPref(context, oldAppKey,appKey);
	}

	/**
	 * Returns status bar icon resource.
	 * 
	 * @return status bar icon resource
	 */
	public static int getNotifIcon(Context c) {
		return getIntPref(c, "NOTIF_ICON",
				android.R.drawable.sym_def_app_icon);
	}
	
	/**
	 * Sets the server token for the installed application.
	 * 
	 * @param xid
	 *            token assigned by the server.
	 */

	public static void setXid(Context context, String xid) {
		setStringPref(context, "xid", xid);
	}

	/**
	 * Returns {@code true}, if notifications are enabled, {@code false}
	 * otherwise.
	 * 
	 * @return enable/disable notification flag
	 */
	public static boolean isNotifEnabled(Context c) {
		// Notifications count as enabled until they are explicitly turned off.
		return getBooleanPref(c, "ENABLE_NOTIF",
				true);
	}

	/**
	 * Returns {@code true}, if there is an active application, {@code false}
	 * otherwise.
	 * 
	 * @return application active flag
	 */
	public static boolean isAppOpened(Context c) {
		return getBooleanPref(c, "APP_OPENED", true);

	}

	/**
	 * Returns C2DM sender ID.
	 * 
	 * @return String C2DM sender ID
	 */
	public static String getSenderId(Context c) {
		return getStringPref(c, "SENDER_ID",
				"");
	}


	/**
	 * Returns the ID of the current application.
	 * 
	 * @return Application ID
	 */
	public static String getAppKey(Context c) {
		return getStringPref(c, "APP_KEY",
				"");
	}

	/**
	 * A push service-specific registration ID returned by a push service when
	 * an application is registered with that push service.
	 * 
	 * @return String C2DM application registration ID
	 */
	public static String getRegistrationId(Context c) {
		return getStringPref(c, "REGISTERATION_ID",
				"");
	}


	/**
	 * Returns {@code true} if repeating update is enabled, {@code false}
	 * otherwise.
	 * 
	 * @return {@code true} if repeating update is enabled, {@code false}
	 *         otherwise
	 */
	public static boolean isLocRepeatingUpdate(Context context) {
		 return getBooleanPref(context,"locRepeatingUpdate", false);
	}
	
	/**
	 * Returns the Android ID of the device, used as the install ID.
	 * 
	 * @return String install ID.
	 */

	public static String getInstallId(Context context) {
		// Read live from system settings rather than from the SDK file, so clearing SDK
		// preferences does not change it.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
	/**
	 * Returns the application key that was used before the current one.
	 * 
	 * @return String previous application key, or null if none is stored.
	 */
	public static String getOldAppKey(Context context) {
		// The null default matters. RegisterJob treats a null old key as no key change to report,
		// and then sends the current key in the update URL.
		return getStringPref(context, oldAppKey, null);
	}
	/**
	 * Returns the server token for the installed application.
	 * 
	 * @return String server token.
	 */
	public static String getXid(Context context) {
		// RegisterJob treats both null and an empty string as "not yet registered", which triggers
		// its first-registration setup.
		return getStringPref(context, "xid", null);
	}

}
