/*
 * Gates calls to com.b.a.f on whether a key is set: startSession passes a flag and then the
 * context and key, and endSession passes the context. apiKey is null, so neither method reaches
 * those calls.
 */
package com.syvavo.widget.util;

import android.content.Context;

import com.syvavo.widget.spiderman.WidgetPrefs;

public class FlurryHelper {
    private final static String tag = WidgetPrefs.prefixTag("FlurryUtils");
    private final static String apiKey = null;
    /**
     * Copied from apiKey when the class initializes; isKeyConfigured tests this copy, not apiKey.
     */
    private final static String configuredKey = FlurryHelper.apiKey;

    public FlurryHelper() {
        super();
    }

    public static void startSession(Context context) {
        if(FlurryHelper.isKeyConfigured()) {
            com.b.a.f.a(true);
            com.b.a.f.a(context, FlurryHelper.configuredKey);
        }
    }

    // Analytics only runs when a key is configured
    private static boolean isKeyConfigured() {
        return FlurryHelper.configuredKey != null;
    }

    public static void endSession(Context context) {
        if(FlurryHelper.isKeyConfigured()) {
            com.b.a.f.a(context);
        }
    }
}
