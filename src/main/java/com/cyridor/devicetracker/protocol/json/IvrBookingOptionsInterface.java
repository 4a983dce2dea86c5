package com.cyridor.devicetracker.protocol.json;

public class IvrBookingOptionsInterface {
	public static final String SERVICE_NAME = "ivr";
}
