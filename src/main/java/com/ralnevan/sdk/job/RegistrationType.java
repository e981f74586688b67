package com.ralnevan.sdk.job;

/** Specifies whether a device is being registered or updated. */
public enum RegistrationType {
	
	/** Update the device registration on the push server. */
	RALNEVAN_UPDATE,
	
	/** Register with C2DM. */
	C2DM_REGISTRATION,

	/** Register the device with the push server. */
	RALNEVAN_REGISTRATION;
}
