package com.melvirex.sdk.util;

/**
 * The registration actions for Logging.
 */
public enum SdkAction {
	/**
	 * Kinds of action named in SDK logging, from registration to message receipt.
	 */
	RALNEVAN_REG,RALNEVAN_REG_UPDATE,RALNEVAN_LOC_UPDATE,RALNEVAN_SEND_METRICS,RALNEVAN_ADD_METRICS, APP_FIRST_OPEN, DEVICE_BOOT_COMPLETE,C2DM_REG, C2DM_ERROR,  C2DM_MSG 
}
