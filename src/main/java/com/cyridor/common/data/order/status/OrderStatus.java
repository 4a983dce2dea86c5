/*
 * Status snapshot for an order: job info, per-node reports and ETAs tagged by sequence, and the
 * assigned driver and vehicle. The constructor creates the job and both lists, while resource
 * stays null.
 */
package com.cyridor.common.data.order.status;

import com.cyridor.devicetracker.datatypes.PubDriverInfo;
import com.cyridor.common.data.vehicle.PublicVehicleInfo;

import java.util.ArrayList;

public class OrderStatus {

	/**
	 * Shared by job info, node reports and node ETAs.
	 */
	public static enum NodeState {
		unknown,
		not_started,
		en_route,
		waiting,
		completed,
		cancelled		
	}
	
	public static class JobInfo {
		public long id;
		public NodeState state;
	
		public JobInfo() {
		}
	};
	
	public static class NodeReport {
		public int seq;
		
		public Times times;
		
		public NodeState state;
	}
	
	public static class NodeETA {
		public int seq;
		public Times eta;
		public NodeState state;
	}
	
	/**
	 * Plain integer arrive and depart values, reused for reports, ETAs and order route nodes.
	 */
	public static class Times {
		public int arrive;
		public int depart;
	}
	
	public static class Resource {
		public PubDriverInfo driver;
		public PublicVehicleInfo vehicle;
		
		public Resource() {
		}
	}
	public long timestamp;
	public long order_ts;
	
	public String order_id;
	
	public JobInfo job;
	public ArrayList<NodeReport> node_reports;
	public ArrayList<NodeETA> node_etas;
	
	public Resource resource;
	
	public OrderStatus() {
		job = new JobInfo();
		node_reports = new ArrayList<NodeReport>();
		node_etas = new ArrayList<NodeETA>();
	}
}
