/*
 * Maps event names to action executors for one domain, built from a configuration in the
 * constructor. It then looks up an executor by event name to run it or to report the parameters it
 * expects. The factory must already hold its creators, because the constructor configures at once.
 */
package com.cyridor.common.evact;

import com.cyridor.common.data.evact.EvAct;
import com.cyridor.common.data.evact.EvActAction;
import com.cyridor.common.data.evact.EvActConfig;
import com.cyridor.common.evact.executor.ActionExecutor;
import com.cyridor.common.evact.executor.ActionResultHandler;
import com.cyridor.common.evact.factory.ActionExecutorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ActionManager {
	final Map<String,ActionExecutor> eventExecutorMap=new HashMap<>();
	final ActionExecutorFactory executorFactory;
	private final String domain;
	
	public ActionManager(String domain,ActionExecutorFactory executorFactory,EvActConfig config) {
		this.domain=domain;
		this.executorFactory=executorFactory;
		this.config(config);
	}
	
	public void config(EvActConfig config) {
		for (EvAct ea : config.events) {
			if (ea.enabled==false) {
				continue;
			}
			EvActAction actConf=ea.action;
			// A null domains list excludes the event, as does a list lacking this manager's
			// domain.
			if (actConf.domains==null || actConf.domains.contains(domain)==false) {
				continue;
			}
			ActionExecutor actEx=executorFactory.createExecutor(actConf.type,actConf.data);
			if (actEx!=null) {
				// A type the factory doesn't know yields null and is skipped. A repeated event
				// name replaces the earlier executor, and calling config again adds or replaces
				// entries but never removes them.
				eventExecutorMap.put(ea.event_name, actEx);
			}
		}
	}
	
	public boolean handlesEvent(String eventName) {
		return eventExecutorMap.containsKey(eventName);
	}
	
	public boolean trigger(String eventName,String taxiId,ActionResultHandler arh) {
		ActionExecutor actEx=eventExecutorMap.get(eventName);
		if (actEx!=null) {
			 return actEx.trigger(eventName, taxiId, arh);
		} else {
			return false;
		}
	}
	
	public Collection<String> getExpectedParams(String eventName) {
		ActionExecutor actEx=eventExecutorMap.get(eventName);
		if (actEx!=null) {
			return actEx.getExpectedParams(eventName);
		} else {
			return new ArrayList<>();
		}
	}
	
}
