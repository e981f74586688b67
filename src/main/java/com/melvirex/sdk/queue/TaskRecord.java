/*
 * Holds one queued task's row; name is the class name that TaskFactory.create turns into a
 * JobScheduler.
 */
package com.melvirex.sdk.queue;

/**
 * One row of a task queue: its id, the scheduler class name and its JSON parameters.
 */
public final class TaskRecord {

	private int id;
	private String name;
	private String params;

	public TaskRecord(int id, String name, String params) {
		this.id = id;
		this.name = name;
		this.params = params;
	}

	public final String getName() {
		return name;
	}

	public final String getParams() {
		return params;
	}
}
