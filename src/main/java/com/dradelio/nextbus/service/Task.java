/*
 * Pairs an integer task ID with a raw Map of parameters, and lists the IDs that callers pass to
 * MyInterface.callMethod. For example, LongPressDialog sends TASK_EDIT_COLLECT with the key
 * editCollectLine and TASK_CANCEL_COLLECT with the key cancelLine.
 */
package com.dradelio.nextbus.service;

import java.util.Map;

public class Task {
	private int taskId;
	/**
	 * Raw Map with no type checks. Its keys and value types are agreed between whoever builds the
	 * task and whoever handles it.
	 */
	private Map params;
	
	
	public Task(){}
	
	public Task(int taskId,Map params){
		this.taskId = taskId;
		this.params = params;
	}
	
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public Map getParams() {
		return params;
	}
	public void setParams(Map params) {
		this.params = params;
	}
	
	/**
	 * IDs run from 1 to 24 without gaps or repeats. A task built with the no-argument constructor
	 * keeps ID 0, which matches none of them.
	 */
	public static final int TASK_CLICK_COLLECT = 1;
	public static final int TASK_CLICK_STATION = 2;
	public static final int TASK_SWITCHOVER = 3;
	public static final int TASK_COMPARE_TIME = 4;
	public static final int TASK_REAL_BUS = 5;
	public static final int TASK_GET_DATA = 6;
	public static final int TASK_ALL_LINE = 7;
	public static final int TASK_QUERY = 8;
	public static final int TASK_CLICK_QUERY = 9;
	public static final int TASK_CLEAR_QUERY = 10;
	public static final int TASK_SELECT_CITY = 11;
	public static final int TASK_COLLECT_QUERY = 12;
	public static final int TASK_CLICK_ADD_COLLECT = 13;
	public static final int TASK_SWITCHOVER_COLLECT = 14;
	public static final int TASK_SAVE_COLLECT = 15;
	public static final int TASK_CANCEL_COLLECT = 16;
	public static final int TASK_EDIT_COLLECT = 17;//修改收藏
	public static final int TASK_COLLECT_REAL_BUS = 18;
	public static final int TASK_NEARBY = 19;
	public static final int TASK_CLICK_QUERY1 = 20;
	public static final int TASK_CLICK_NEARBY = 21;
	public static final int TASK_NEARBY_REFRENSH = 22;
	public static final int TASK_GET_ALL_LINE = 23;
	public static final int TASK_CLICK_ONE_ALL_LINE = 24;
}
