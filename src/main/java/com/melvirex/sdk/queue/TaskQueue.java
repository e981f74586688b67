package com.melvirex.sdk.queue;

import android.content.Context;

import com.melvirex.sdk.scheduler.AlarmScheduler;
import com.melvirex.sdk.scheduler.JobScheduler;
import com.melvirex.sdk.scheduler.TaskFactory;
import com.ralnevan.sdk.db.TaskTable;
import com.melvirex.sdk.util.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class represents the queue which holds all the SDK background tasks.
 * <br> It make sure that each tasks runs after the previous tasks succeeded.
 */
public abstract class TaskQueue {
	
	private TaskTable queue;
	
	private Context context;
	
	/**
	 * The lock is static, so every queue instance in the process, of any subclass, serializes on
	 * it.
	 */
	private static final Object lock = new Object();
	
	
	/**
	 * Queue constructor
	 * @param context The application context.
	 */
	public TaskQueue(Context context) {
		this.context = context;
		queue = createQueue(context);
	}
	/**
	 * return the TaskTable to be used as queue.
	 * @param context The application context.
	 */
	abstract TaskTable createQueue(Context context);
	
	/**
	 * Notifying the queue that the last task runs successfully.
	 * then remove the task from the database.
	 */
	public final void onSucceeded(){
		// The finished task must be the first row, and the queue must not be empty when this is
		// called. Order: reset status, cancel its alarm, delete it, then schedule the new head.
		synchronized (lock) {
			TaskTable table = createQueue(context);
			TaskRecord lastFinishedTask = table.getFirstTask();
			String taskName = lastFinishedTask.getName();
			Logger.debug();
			JobScheduler listener = TaskFactory.create(taskName);
			/** reset the task status */
			listener.resetStatus(context);
			/** cancel the finished task's alarm */
			AlarmScheduler.cancelAlarm(listener, context);
			/** remove the successful task from the database */
			queue.deleteFirstTask();
			/** schedule the next task if exists */
			if(!isQueueEmpty()){
				TaskRecord currentRecord = createQueue(context).getFirstTask();
				JobScheduler nextJobListener = TaskFactory.create(currentRecord.getName());
				String memo = currentRecord.getParams();
				JSONObject jobParams = null;
				// Missing or malformed params leave jobParams null; the next task is still
				// scheduled.
				if(memo != null){
					try {
						jobParams = new JSONObject(memo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				scheduleTask(nextJobListener,true,jobParams,false);
			}
			Logger.debug();
		}
	}
	/**
	 * Notifying the queue that the last task failed
	 * then prepare the next task to run with its parameters (without remove the task from the database).
	 */
	public final void onFailed() {
		// The failed task stays at the head. It is marked failed and rescheduled, so the queue
		// does not advance until it succeeds.
		synchronized (lock) {
			TaskTable table = null;
			/** logs the queue count */
			isQueueEmpty();
			table = createQueue(context);
			TaskRecord lastFinishedTask = table.getFirstTask();
			JobScheduler listener = TaskFactory.create(lastFinishedTask.getName());
			String memo = lastFinishedTask.getParams();
			JSONObject jobParams = null;
			if (memo != null) {
				try {
					jobParams = new JSONObject(memo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Logger.debug();
			scheduleTask(listener, false, jobParams, true);
		}
	}
	/**
	 * Notifying the queue that there is a new task 
	 * then add the task to the queue (database).
	 * @param listener The task to be added to the queue
	 * @param params The task parameters
	 */
	public final void addTask(JobScheduler listener,HashMap params){
		JSONObject jobParams;
		synchronized (lock) {
			jobParams = new JSONObject(params);
			Logger.debug();
			// Only an empty queue schedules at once; otherwise the task waits until onSucceeded
			// reaches it. The row is inserted before scheduling, so the head exists when the alarm
			// fires.
			if (isQueueEmpty()) {
				Logger.debug();
				// Tasks are stored by class name, which TaskFactory.create uses later to rebuild
				// the scheduler.
				addToQueue(listener.getClass().getName(), jobParams);
				scheduleTask(listener, true, jobParams, false);
			} else {
				Logger.debug();
				addToQueue(listener.getClass().getName(), jobParams);
			}
		}
	}
	
	/**
	 * Schedule a task using Alarm Manager
	 * @param listener The task to be scheduled
	 * @param isForQueue boolean flag passed on to the alarm scheduler.
	 * @param params The task parameters
	 * @param failure boolean flag to update the task status.
	 */
	private void scheduleTask(JobScheduler listener, boolean isForQueue, JSONObject params, boolean failure) {
		// A failure marks the task failed; otherwise its status is reset. Scheduling happens in
		// both cases.
		if(failure){
			listener.markFailed(context);
		}
		else{
			/** reset the task status */
			listener.resetStatus(context);
		}
		/** schedule the task to the alarm */
		AlarmScheduler.scheduleAlarm(listener, context, true, isForQueue, params);
		
	}
	
	/**
	 * This method add the task to the queue (database)
	 * @param task The name of the task to be added to the queue
	 * @param params The task parameters
	 */
	private void addToQueue(String task,JSONObject params) {
		/** Inserts a  new entry into the task database */
		String params_str = (params!=null) ? params.toString() : null;
		// Null params are stored as null.
		queue.insertTask(task,params_str);
	}
	
	/**
	 * Check if the queue is empty or not
	 */
	private boolean isQueueEmpty() {
		int count = queue.count();
		Logger.debug();
		// A count of zero or below counts as empty.
		return count > 0 ? false : true;
	}
	
	
}
