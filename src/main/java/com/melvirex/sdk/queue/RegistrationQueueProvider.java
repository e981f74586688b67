/*
 * Task queue backed by one lazily created RegistrationQueue table, so every provider instance
 * reads and writes the same stored registration tasks.
 */
package com.melvirex.sdk.queue;

import android.content.Context;

import com.ralnevan.sdk.db.TaskTable;

/**
 * The registration task queue, backed by a single shared table.
 */
public final class RegistrationQueueProvider  extends TaskQueue {
	
	private static RegistrationQueue  instance;
	
	public RegistrationQueueProvider(Context context) {
		super(context);
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one table; the context passed on
	 * later calls is ignored.
	 */
	public synchronized static RegistrationQueue getInstance(Context context) {
		if (instance == null) {
			instance = new RegistrationQueue(context);
		}
		return instance;
	}
	
	@Override
	final TaskTable createQueue(Context context) {
		return getInstance(context);
	}

}
