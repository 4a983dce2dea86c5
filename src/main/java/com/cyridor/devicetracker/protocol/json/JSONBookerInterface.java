package com.cyridor.devicetracker.protocol.json;

public interface JSONBookerInterface {
	public static final String SERVICE_NAME = "booker";
}
