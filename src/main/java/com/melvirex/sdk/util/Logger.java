/*
 * Every public method funnels into write, which logs under one tag a level word plus the calling
 * class and method taken from a fresh stack trace. Only logAction with arguments adds the action,
 * status and data to the line.
 */
package com.melvirex.sdk.util;

import android.util.Log;

/**
 * SDK logging. The calls carry no message: each writes its level and the calling method.
 */
public final class Logger {

	private static final String TAG = "RalnevanSdk";

	public static void debug() {
		write(Log.DEBUG, "debug");
	}

	public static void info() {
		write(Log.INFO, "info");
	}

	public static void warn() {
		write(Log.WARN, "warn");
	}

	public static void error() {
		write(Log.ERROR, "error");
	}

	public static void logException() {
		write(Log.ERROR, "exception");
	}

	public static void logAction() {
		write(Log.INFO, "action");
	}

	public static void logActionFailure() {
		write(Log.WARN, "action failure");
	}

	public static void logAction(SdkAction action, String status, String data) {
		write(Log.INFO, "action " + action + " " + status + " " + data);
	}

	/** Element 2 of the stack is the method that called the public log method. */
	private static void write(int priority, String level) {
		// Index 0 is write and 1 is the public method, so the index holds only while each public
		// method calls write directly.
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		Log.println(priority, TAG, level + " in " + caller.getClassName() + "." + caller.getMethodName());
	}
}
