/*
 * Keeps a retry position in SDK preferences under the subclass key plus "_Index". It turns that
 * position into a delay by taking that entry of the subclass's minute array and multiplying by
 * 60000. advance moves one step but never past the last entry. reset returns to 0, the same value
 * used when nothing is stored.
 */
package com.ralnevan.sdk.job;

import android.content.Context;

import com.ralnevan.sdk.SdkBase;

/** Manager class for the registration retry state. */
public abstract class RetryBackoff {
	private Context context;
	
	RetryBackoff(Context ctx) {
		this.context = ctx;
	}
	
	private String getIndexKey() {
		return getKey() + "_Index";
	}
	
	/**
	 * Get the amount of time, in milliseconds, to wait before retrying registration.
	 */
	public final long getDelayMs() {
		// The 60L literal keeps the product in long arithmetic; for example, 90 minutes gives
		// 5400000 ms.
		return 60L * 1000L * getIntervals()[getIndex()];
	}
	
	public abstract long[] getIntervals();
	
	public abstract String getKey();
	
	private int getIndex() {
		String indexKey = getIndexKey();
		return SdkBase.getIntPref(context, indexKey, 0);
	}
	
	public final void reset() {
		String indexKey = getIndexKey();
		SdkBase.setIntPref(context, indexKey, 0);
	}
	
	public final void advance() {
		int index = getIndex();
		if (index < getIntervals().length - 1) {
			index++;
		}
		
		String indexKey = getIndexKey();
		SdkBase.setIntPref(context, indexKey, index);
	}
}
