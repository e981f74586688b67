/*
 * Static helpers for storage paths, the log tag prefix and the two values kept in default shared
 * preferences: the transition frequency and the selected badge index. Both values are stored as
 * strings and parsed to int on read. The appWidgetId parameters are not used, so every widget
 * shares one frequency and one badge.
 */
package com.syvavo.widget.spiderman;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

public class WidgetPrefs {
    public static final String packageName = WidgetPrefs.class.getPackage().getName();

    /**
     * Built once when the class loads, from the external storage root and this package name, and
     * it ends in a slash so file names can be appended.
     */
    public static final String appDataDir = String.format("%s/Android/data/%s/files/",
            Environment.getExternalStorageDirectory(),
            packageName);
    public static final String contentDir = appDataDir + "content/";
    private static final String TRANSITION_FREQUENCY = "dcw_badge_transition_frequency";
    public static final String ringtonesDir = Environment.getExternalStorageDirectory() + "/Ringtones/";

    /**
     * Reads the frequency string, using "0" when nothing is stored, and parses it; a non-numeric
     * value throws NumberFormatException.
     */
    public static int getTransitionFrequency(int appWidgetId)
    {
        String transitionFrequency = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getString(TRANSITION_FREQUENCY, String.valueOf(0));
        return Integer.parseInt(transitionFrequency);
    }

	/**
	 * Adds the "SPI-" prefix, so "UpdateService" becomes "SPI-UpdateService".
	 */
	public static String prefixTag(String baseTag) {
		return String.format("%s%s", "SPI-", baseTag);
	}

    public static  void saveSelectedBadge(int appWidgetId, int selectedBadge)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext());
        // commit writes synchronously, so a getSelectedBadge call right after it reads the new
        // value.
        prefs.edit().putString("dcw_selected_character_badge", String.valueOf(selectedBadge)).commit();
    }
    
    /**
     * Maps frequency codes 0 to 5 to 15 s, 30 s, 1 min, 15 min, 30 min and 1 h; for example, code
     * 3 gives 15*60*1000 = 900000 ms. Any other code returns -1.
     */
    public static long getTransitionIntervalMillis(int appWidgetId)
    {
        long delay = -1;
        int frequency = getTransitionFrequency(appWidgetId);
        switch (frequency)
        {
        	case 0:
        		delay = 15 * 1000L;
        		break;
            case 1:
                delay = 30 * 1000L;
                break;
            case 2:
                delay = 60 * 1000L;
                break;
            case 3:
                delay = 15 * 60 * 1000L;
                break;
            case 4:
                delay = 30 * 60 * 1000L;
                break;
            case 5:
                delay = 60 * 60 * 1000L;
                break;

        }
        return delay;
    }
    /**
     * Uses "0", the first badge, when nothing has been saved, and throws NumberFormatException on
     * a non-numeric value.
     */
    public static int getSelectedBadge(int appWidgetId)
    {
        String selectedBadge = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getString("dcw_selected_character_badge", "0");
        return Integer.parseInt(selectedBadge);
    }
}
