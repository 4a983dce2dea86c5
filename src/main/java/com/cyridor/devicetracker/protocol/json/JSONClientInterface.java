package com.cyridor.devicetracker.protocol.json;

public interface JSONClientInterface {
	public static final String SERVICE_NAME = "client";
	
	public static final int API_VERSION = 3;
}
