package com.cyridor.common.data.brand.passenger;

public class PassengerApp {
	public String id;
	public int company_id;
	public int timestamp;
	
	/**
	 * Starts non-null so callers can read settings without a null check.
	 */
	public PassengerApp$AppConfig app_config=new PassengerApp$AppConfig();
}
