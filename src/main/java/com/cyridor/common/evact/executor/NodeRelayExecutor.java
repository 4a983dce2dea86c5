/*
 * Abstract executor of type node_relay whose expected parameters come from JSON task data, parsed
 * once in the constructor; subclasses supply trigger.
 */
package com.cyridor.common.evact.executor;

import com.cyridor.common.data.CommonJSONMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public abstract class NodeRelayExecutor implements ActionExecutor {
	public static final String type="node_relay";
	protected final NodeRelayData data;
	
	public static class NodeRelayData {
		public ArrayList<String> expected_params=new ArrayList<>();
	}
	
	protected NodeRelayExecutor(String taskData) throws IOException {
		this.data=CommonJSONMapper.get().readValue(taskData,NodeRelayData.class);
	}
	
	public String getType() {
		return type;
	}
	
	/**
	 * Ignores eventName and returns the stored list itself, so changes made by a caller alter it.
	 */
	public Collection<String> getExpectedParams(String eventName) {
		return data.expected_params;
	}

}
