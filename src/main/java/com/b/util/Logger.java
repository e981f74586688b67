package com.b.util;

import android.util.Log;

final class Logger {
    /**
     * Level 5 lets debug (>3) and info (>4) through but blocks warn (>5) and error (>6).
     */
    private static int level = 5;

    private static boolean disabled = false;

    static int debug(String tag, String message) {
        if (!disabled && level > 3) {
            return Log.d(tag, message);
        }

        // A call that is blocked returns 0 instead of the count from Log.
        return 0;
    }

    static int debug(String tag, String message, Throwable throwable) {
        if (!disabled && level > 3) {
            return Log.d(tag, message, throwable);
        }

        return 0;
    }

    static boolean isLoggable(String tag) {
        // This ignores both level and disabled.
        return Log.isLoggable(tag, Log.DEBUG);
    }

    static int error(String tag, String message) {
        if (!disabled && level > 6) {
            return Log.e(tag, message);
        }

        return 0;
    }

    static int error(String tag, String message, Throwable throwable) {
        if (!disabled && level > 6) {
            return Log.e(tag, message, throwable);
        }

        return 0;
    }

    static int info(String tag, String message) {
        if (!disabled && level > 4) {
            return Log.i(tag, message);
        }

        return 0;
    }

    static int info(String tag, String message, Throwable throwable) {
        if (!disabled && level > 4) {
            return Log.i(tag, message, throwable);
        }

        return 0;
    }

    static int warn(String tag, String message) {
        if (!disabled && level > 5) {
            return Log.w(tag, message);
        }

        return 0;
    }
}
