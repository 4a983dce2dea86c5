/*
 * Base executor that stores a type string fixed at construction; subclasses cannot override
 * getType.
 */
package com.cyridor.common.evact.executor;

public abstract class BaseActionExecutor implements ActionExecutor {
	final String type;
	
	public BaseActionExecutor(String type) {
		this.type=type;
	}
	
	@Override
	public final String getType() {
		return this.type;
	}
	
}
