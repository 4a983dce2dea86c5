/*
 * Callback for an action's outcome: completion with a success flag, or an error.
 */
package com.cyridor.common.evact.executor;

public interface ActionResultHandler {
	public void onDone(String eventName,String params,boolean success,Object o);
	public void onFailure(Throwable t);
}
