/*
 * Provides the static helpers the SDK relies on, plus a default location-update schedule. Settings
 * are read and written in one private preferences file, and each setter commits its own key. HTTP
 * posts send a UTF-16 body and return the status, status text and body as an HttpResponse. Dates
 * are formatted and parsed with one pattern so stored and sent timestamps round-trip. As a
 * JobScheduler, the class sets a repeating wakeup alarm at the stored location interval and hands
 * each firing to LocationUpdateJob.
 */
package com.ralnevan.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.melvirex.sdk.util.HttpResponse;
import com.ralnevan.sdk.job.LocationUpdateJob;
import com.melvirex.sdk.scheduler.AlarmScheduler;
import com.melvirex.sdk.scheduler.JobScheduler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/** Base class for Android-specific API entry points. */
public class SdkBase implements JobScheduler {
	
	/**
	 * Retrieves an integer action setting from the preferences DB.
	 * @param context The android context
	 * @param key The preference key name of the desired setting
	 * @param defaultValue The default value if the key is not found
	 * @return The preference value.
	 */
	public static int getIntPref(Context context, String key,
				int defaultValue) {
		// All preference helpers open the same file, so every key shares one namespace. A key
		// written with setIntPref must be read back with getIntPref, because SharedPreferences
		// throws ClassCastException when the stored type differs.
		return context.getSharedPreferences("RALNEVAN_SDK_DATA",
				Context.MODE_PRIVATE).getInt(key, defaultValue);
	}

	/**
	 * Retrieves an long action setting from the preferences DB.
	 * @param context The android context
	 * @param key The preference key name of the desired setting
	 * @param defaultValue The default value if the key is not found
	 * @return The preference value.
	 */
	public static long getLongPref(Context context, String key,
			long defaultValue) {
		return context.getSharedPreferences("RALNEVAN_SDK_DATA",
				Context.MODE_PRIVATE).getLong(key, defaultValue);
	}

	/**
	 * Retrieves an string action setting from the preferences DB.
	 * @param context The android context
	 * @param key The preference key name of the desired setting
	 * @param defaultValue The default value if the key is not found
	 * @return The preference value.
	 */
	public static String getStringPref(Context context, String key,
			String defaultValue) {
		return context.getSharedPreferences("RALNEVAN_SDK_DATA",
				Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	/**
	 * Retrieves a boolean action setting from the preferences DB.
	 * @param context The android context
	 * @param key The preference key name of the desired setting
	 * @param defaultValue The default value if the key is not found
	 * @return The preference value.
	 */
	public static boolean getBooleanPref(Context context, String key,
			boolean defaultValue) {
		return context.getSharedPreferences("RALNEVAN_SDK_DATA",
				Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	/**
	 * Sets an integer action setting in the preferences DB.
	 * @param context The android context
	 * @param key The preference key name of the desired setting
	 * @param value The value to set
	 */
	public static void setIntPref(Context context, String key, int value) {
		// commit writes to disk synchronously on the calling thread before returning.
		getEditor(context).putInt(key, value).commit();
	}

	/**
	 * Sets a string action setting in the preferences DB.
	 * @param context The android context
	 * @param key The preference key name of the desired setting
	 * @param value The value to set
	 */
	public static void setStringPref(Context context, String key, String value) {
		getEditor(context).putString(key, value).commit();
	}

	
	/**
	 * Sets a boolean action setting in the preferences DB.
	 * @param context The android context
	 * @param key The preference key name of the desired setting
	 * @param value The value to set
	 */
	public static void setBooleanPref(Context context, String key, boolean value) {
		getEditor(context).putBoolean(key, value).commit();
	}
	
	/**
	 * Each setter gets a fresh editor and commits only its own key, so two setters called in a row
	 * make two separate disk writes.
	 */
	private static SharedPreferences.Editor getEditor(Context context) {
		return context.getSharedPreferences("RALNEVAN_SDK_DATA", Context.MODE_PRIVATE).edit();
	}
	
	// This is the JSON format string that we must serialize all dates into for the API.
	static final String JSON_DATE_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ssZ";
	
	/** Timeout for sending and receiving response. */
	private final static int TIMEOUT_MS = 120000;
	
	/**
	 * Sends a serialized blob of data to the given URL and returns the HTTP response details.
	 * @param url The URL to connect to.
	 * @param data The data to POST to send to the URL.
	 * @return The response from the server after the POST.
	 * @throws IOException
	 */
	public static HttpResponse post(String url, String data) throws IOException {
		// Both timeouts are 120000 ms (two minutes), and "json" becomes the content type
		// application/json.
		return sendRequest(url, data, "json", TIMEOUT_MS, TIMEOUT_MS);
	}

	/**
	 * Writes the body and closes the output stream before the response is requested. The url must
	 * use http or https, because the connection is later cast to HttpURLConnection. A null data
	 * value sends an empty body. Failures surface as IOException.
	 */
	public static HttpResponse sendRequest(String url, String data, String accept,
			int readTimeout, int connectionTimeout) throws IOException {
		URLConnection urlConnection = new URL(url).openConnection();
		urlConnection.setReadTimeout(readTimeout);
		urlConnection.setConnectTimeout(connectionTimeout);
		// Asking for output makes HttpURLConnection send a POST instead of its default GET.
		urlConnection.setDoOutput(true);
		urlConnection.setRequestProperty("Accept-Charset", "UTF-16");
		urlConnection.setRequestProperty("Content-Type", "application/" + accept);
		OutputStream os = null;
		try {
			os = urlConnection.getOutputStream();
			if (data != null) {
				// String.getBytes with "UTF-16" writes a byte-order mark before the big-endian
				// characters, matching the Accept-Charset header set above.
				os.write(data.getBytes("UTF-16"));
			}
		} finally {
			closeQuietly(os);
		}
		HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
		// This call completes the exchange. For a status of 400 or above it throws IOException, so
		// the code below only sees statuses under 400.
		httpUrlConnection.getInputStream();
		HttpResponse httpResponse = new HttpResponse();
		httpResponse.setHttpResponseCode(httpUrlConnection.getResponseCode());
		
		httpUrlConnection.getHeaderFields().entrySet();
				
		String serverResponseMessage = readResponse(httpUrlConnection);
		
		httpResponse.setServerResponseMessage(serverResponseMessage);
		httpResponse.setHttpResponseMessage(httpUrlConnection.getResponseMessage());
		return httpResponse;
	}

	/**
	 * Reads the body with the platform default charset and joins lines without separators, so a
	 * body with lines "a" and "b" comes back as "ab". The reader is closed even when reading
	 * fails.
	 */
	private static String readResponse(HttpURLConnection urlConnection) throws IOException {
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection
				.getInputStream()));
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
	
	/**
	 * Format a date in our defined format (ISO 8601).
	 * @param date the date to format
	 * @return The formatted date string as JSON.
	 */
	public static String formatDate(Date date) {
		// A new formatter is made on each call because SimpleDateFormat holds mutable state and is
		// not thread-safe. It uses the device's default time zone and locale, and the Z field
		// writes the offset in a form such as +0100.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(JSON_DATE_FORMAT_STRING);
		return dateFormatter.format(date);
	}
	
	/**
	 * Parse an ISO 8601-formatted date.
	 * @param date the date to parse
	 * @return A calendar object representing the give date.
	 * @throws ParseException if the given date is not a value ISO 8601 date.
	 */
	public static Calendar parseDate(String date) throws ParseException {
		SimpleDateFormat dateParser = new SimpleDateFormat(JSON_DATE_FORMAT_STRING);
		Date d = dateParser.parse(date);
		Calendar calendar = Calendar.getInstance();
		// The Calendar is in the default time zone but holds the same instant as the parsed text.
		calendar.setTime(d);
		return calendar;
	}

	/**
	 * Errors on close are ignored, so they cannot replace an exception that ended the write.
	 */
	private static void closeQuietly(OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException ignore) {
			}
		}
	}

	@Override
	public long getInterval(Context context) {
		return SdkPrefs.getLocationInterval(context);
	}

	@Override
	public String getTag() {
		// Uses the runtime class, so a subclass such as SdkPrefs reports its own name rather than
		// SdkBase.
		return getClass().getName();
	}

	@Override
	public void scheduleAlarm(AlarmManager am, PendingIntent sender, boolean startNow,
			Context context) {
		// The interval comes from SdkPrefs and is 15 minutes (900000 ms) by default. With startNow
		// false, the first alarm fires one interval later, at now + 900000 ms.
		long interval = SdkPrefs.getLocationInterval(context);
		long firstTime = SystemClock.elapsedRealtime() + (startNow ? 0 : interval);
		// ELAPSED_REALTIME_WAKEUP counts time since boot, including time asleep, and wakes the
		// device when an alarm is due.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, interval, sender);
	}
	
	@Override
	public void dispatchJob(Context context, JSONObject data) {
		// Each firing runs LocationUpdateJob with the data the alarm carries.
		AlarmScheduler.startJob(context, LocationUpdateJob.class, data);
	}

	@Override
	public void markFailed(Context context) {
	}

	@Override
	public void resetStatus(Context context) {
	}

}
