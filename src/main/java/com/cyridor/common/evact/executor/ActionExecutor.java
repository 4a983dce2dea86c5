/*
 * Contract for an action run on an event, reporting its outcome through an ActionResultHandler.
 */
package com.cyridor.common.evact.executor;

import java.util.Collection;

public interface ActionExecutor {
	public boolean trigger(String eventName,String params,ActionResultHandler ar);
	public Collection<String> getExpectedParams(String eventName);
	public String getType();
}
