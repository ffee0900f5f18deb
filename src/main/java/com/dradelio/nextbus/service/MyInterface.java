/*
 * Contract through which callers hand a Task over to be carried out.
 */
package com.dradelio.nextbus.service;

public interface MyInterface {  
	//由外部调用，根据传入的任务执行对应的业务
		public void callMethod(Task task);
}
