/*
 * Events are written to the stats table as they happen and sent later in one batch. sendStats
 * reads every stored row, builds a JSON object whose stats array holds action, value and an
 * optional timestamp, and posts it for the device id. The table is cleared only after the server
 * answers 204, so a failure leaves the rows for the next call.
 */
package com.melvirex.sdk.stats;

import android.content.Context;

import com.ralnevan.sdk.SdkBase;
import com.ralnevan.sdk.SdkPrefs;
import com.ralnevan.sdk.db.StatsTable;
import com.melvirex.sdk.util.HttpResponse;
import com.melvirex.sdk.util.Logger;
import com.melvirex.sdk.util.SdkAction;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records SDK events in the stats table and sends them to the push server.
 */
public final class ClickTracker {

	/**
	 * Records an event with its value, stamped with the current time.
	 */
	public static void trackEvent(Context context, EventName event, String value) {
		// The enum constant's name is stored as the action, for example APP_OPENED.
		new StatsTable(context).insertStat(event.name(), value, new Date());
		Logger.logAction(SdkAction.RALNEVAN_ADD_METRICS, event.name(), value);
	}

	/**
	 * Posts the recorded stats of a registered device; they are cleared only when the server
	 * has taken them (204), otherwise kept for the next sync.
	 */
	public static void sendStats(Context context) {
		String xid = SdkPrefs.getXid(context);
		ArrayList stats = StatsTable.loadStats(context);
		// Without a device id there is no user to post for, and an empty table sends nothing.
		if (xid == null || stats.isEmpty()) {
			return;
		}
		try {
			JSONArray statsJSON = new JSONArray();
			for (Object o : stats) {
				StatRecord stat = (StatRecord) o;
				JSONObject statJSON = new JSONObject();
				statJSON.put("action", stat.getAction());
				statJSON.put("value", stat.getValue());
				// Rows without a time are sent without the timestamp key.
				if (stat.getTimestamp() != null) {
					statJSON.put("timestamp", SdkBase.formatDate(stat.getTimestamp()));
				}
				statsJSON.put(statJSON);
			}
			String statsData = new JSONObject().put("stats", statsJSON).toString();
			HttpResponse httpResponse = SdkBase.post("https://sdk.api.pushservice.example/2.0/users/"
					+ xid + "/stats?appKey=" + SdkPrefs.getAppKey(context), statsData);
			if (httpResponse.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
				new StatsTable(context).clear();
				Logger.logAction(SdkAction.RALNEVAN_SEND_METRICS, "success", statsData);
			} else {
				Logger.logActionFailure();
			}
		} catch (Exception e) {
			Logger.logException();
		}
	}
}
