/*
 * Keeps per-method counters of requests, successes and failures plus sent and received byte
 * totals, keyed by method name. getMethod creates an entry the first time a name is used, and the
 * three mark methods each add to one entry: a send counts a request, and a reply counts a success
 * or failure with its received bytes.
 */
package com.cyridor.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JSONMethodUsageMonitor{
	public Map<String,MethodUsage> methods = new ConcurrentHashMap<String,MethodUsage>( );
	
	public void markSend(String m,long datasize){
		MethodUsage u = this.getMethod(m);
		u.sent_bytes+=datasize;
		u.requests++;
	}
	
	public void markSuccess(String m,long datasize){
		MethodUsage u = this.getMethod(m);
		u.received_bytes+=datasize;
		u.success++;
	}
	
	public void markFailure(String m,long datasize){
		MethodUsage u = this.getMethod(m);
		u.received_bytes+=datasize;
		u.fail++;
	}
	
	public MethodUsage getMethod(String m) {
		MethodUsage u = methods.get(m);
		if(u == null){
			u = new MethodUsage();
			methods.put(m,u);
		}
		return u;
	}

	public static class MethodUsage{
		public int requests;
		public int success;
		public int fail;
		public long received_bytes;
		public long sent_bytes;
	}
}
