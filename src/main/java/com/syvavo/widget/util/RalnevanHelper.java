/*
 * Sets up the com.melvirex SDK when both an app key and a secret are present. The steps run in a
 * fixed order: register, enable notifications, set the status-bar icon, then query the
 * registration id. Each call receives the application context.
 */
package com.syvavo.widget.util;

import android.content.Context;

import syvavo.spidermanlwp_nomarket.R;

import com.syvavo.widget.spiderman.CustomApplication;
import com.syvavo.widget.spiderman.WidgetPrefs;

public class RalnevanHelper {
    private final static String tag = WidgetPrefs.prefixTag("RalnevanUtils");
    /**
     * Both values are null, so isRalnevanConfigured is false and startRalnevan does nothing.
     */
    private final static String appKey = null;
    private final static String appSecret = null;

    public RalnevanHelper() {
        super();
    }

    public static void startRalnevan(Context context) {
        if(RalnevanHelper.isRalnevanConfigured()) {
            // The application context is taken from whatever context is passed in, so a caller may
            // pass any Context.
            com.melvirex.sdk.api.SdkInitializer.register(context.getApplicationContext(), RalnevanHelper.appKey, RalnevanHelper.appSecret);
            com.melvirex.sdk.api.SdkInitializer.enableNotifications(context.getApplicationContext());
            com.melvirex.sdk.api.SdkInitializer.setNotifMode(R.drawable.ralnevan_ic_statusbar, context.getApplicationContext());
            RalnevanHelper.checkRegistration();
        }
    }

    private static boolean isRalnevanConfigured() {
        // Both values must be non-null; either one alone is not enough.
        return appKey != null && appSecret != null;
    }

    /**
     * Uses CustomApplication.getAppContext rather than a passed context, so the application
     * context must already be available when startRalnevan runs.
     */
    private static void checkRegistration() {
        // The result is only checked; nothing is done with it
        if(com.melvirex.sdk.api.SdkInitializer.getRegistrationId(CustomApplication.getAppContext()) == null) {
        }
    }
}
