/*
 * Thin wrappers over android.util.Log that tag every engine message engine30, one per priority
 * from debug to error.
 */
package valrarix._engine30;

import android.util.Log;

public class Log2 {

	private static final String TAG = "engine30";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
