/*
 * Supplies the registration retry delays and the key prefix under which RetryBackoff stores its
 * position. With these delays, index 3 waits 5 minutes (300000 ms) and index 8 waits 90 minutes
 * (5400000 ms).
 */
package com.ralnevan.sdk.job;

import android.content.Context;

/**
 * Handles the backoff process for registering.
 */
final class RegistrationBackoff extends RetryBackoff {
	// Retry delays in minutes; once the last one is reached it is used from then on
	private static final long[] TIMERS = new long[] {
		1, 1, 2, 5, 10, 20, 30, 60, 90
	};

	RegistrationBackoff(RegistrationRetryScheduler s, Context ctx) {
		super(ctx);
	}
	
	@Override
	public final long[] getIntervals() {
		return TIMERS;
	}


	@Override
	public final String getKey() {
		return "RegBackOff";
	}

}
