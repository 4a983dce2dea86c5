package com.cyridor.devicetracker.protocol.json;

/**
 * Service name the dispatch methods below are grouped under.
 */
public interface JSONDispatchInterface {
    public static final String SERVICE_NAME = "dispatch";
}
