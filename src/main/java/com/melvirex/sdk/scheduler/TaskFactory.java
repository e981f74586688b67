/*
 * Instantiates a scheduler by reflection from its class name; the class needs a public no-argument
 * constructor.
 */
package com.melvirex.sdk.scheduler;

/**
 * Rebuilds the JobScheduler that a queue row or an alarm names by its class name.
 */
public final class TaskFactory {

	public static JobScheduler create(String className) {
		try {
			return (JobScheduler) Class.forName(className).newInstance();
		} catch (Exception e) {
			// Any failure, including a class that isn't a JobScheduler, comes out as
			// IllegalArgumentException carrying the name.
			throw new IllegalArgumentException(className, e);
		}
	}
}
