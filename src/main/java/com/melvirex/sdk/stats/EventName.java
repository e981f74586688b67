/*
 * Event kinds whose constant names are stored as stats actions.
 */
package com.melvirex.sdk.stats;

/**
 * The events recorded in the stats table.
 */
public enum EventName {
	SN_CLICKED, SN_ACK, SN_DISP, APP_OPENED, OS_NOTIF_ENABLED, OS_NOTIF_DISABLED
}
