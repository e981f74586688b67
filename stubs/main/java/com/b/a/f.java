// Stand-in for the analytics agent com.b.a.f that FlurryHelper calls: it keeps a logging switch
// and the api key of each open session, and logs session start and end.
package com.b.a;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class f {
    private static boolean logEnabled;
    private static final Map<Context, String> sessions = new HashMap<Context, String>();

    public static void a(boolean enabled) {
        logEnabled = enabled;
    }

    public static void a(Context context, String apiKey) {
        sessions.put(context, apiKey);
        if (logEnabled) {
            Log.i("f", "session started: " + apiKey);
        }
    }

    public static void a(Context context) {
        String apiKey = sessions.remove(context);
        if (logEnabled) {
            Log.i("f", "session ended: " + apiKey);
        }
    }
}
