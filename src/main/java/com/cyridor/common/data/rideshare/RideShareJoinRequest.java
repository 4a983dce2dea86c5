/*
 * Plain data holder for a request to join a ride share job, carrying the requester's contact
 * details and two alternatives, named with and without.
 */
package com.cyridor.common.data.rideshare;

public class RideShareJoinRequest {
	public long job_id;
	public RideShareAlternative with=new RideShareAlternative();
	public RideShareAlternative without=new RideShareAlternative();
	public ClientInfo requester = new ClientInfo();
	
	public static class ClientInfo{
		public long id;
		public String name;
		public String phone;
		public String picture_url;
	}
	
}
