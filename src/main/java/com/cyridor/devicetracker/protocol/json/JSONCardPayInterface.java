package com.cyridor.devicetracker.protocol.json;

public interface JSONCardPayInterface {
    public static final String SERVICE_NAME = "payment";
}
