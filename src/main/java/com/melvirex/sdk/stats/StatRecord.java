/*
 * Mutable bean that StatsTable.loadStats returns and ClickTracker reads to build the stats JSON.
 * The timestamp may be null, and the key is then left out of the sent JSON.
 */
package com.melvirex.sdk.stats;

import java.util.Date;

/**
 * One recorded stat: its action, value and timestamp.
 */
public final class StatRecord {

	private String action;
	private String value;
	private Date timestamp;

	public final String getAction() {
		return action;
	}

	public final void setAction(String action) {
		this.action = action;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final Date getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
