package com.cyridor.devicetracker.protocol.json;

/**
 * Service name the live methods below are grouped under.
 */
public interface JSONLiveInterface {
    public static final String SERVICE_NAME = "live";
}
