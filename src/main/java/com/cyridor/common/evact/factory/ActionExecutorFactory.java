/*
 * Registry mapping type strings to creators, used to build executors from a type and its task
 * data.
 */
package com.cyridor.common.evact.factory;

import com.cyridor.common.evact.executor.ActionExecutor;

import java.util.HashMap;

public class ActionExecutorFactory {
	HashMap<String,Creator> creators=new HashMap<>();
	
	public interface Creator {
		public ActionExecutor createExecutor(String taskData);
	}
	
	/**
	 * An unregistered type returns null; registering a type again replaces its creator.
	 */
	public ActionExecutor createExecutor(String type,String taskData) {
		Creator creator=creators.get(type);
		if (creator!=null) {
			return creator.createExecutor(taskData);
		} else {
			return null;
		}
	}
	
	public void registerCreator(String type,Creator creator) {
		creators.put(type,creator);
	}
}
