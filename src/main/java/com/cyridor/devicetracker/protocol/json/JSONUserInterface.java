package com.cyridor.devicetracker.protocol.json;

/**
 * Service name for user and login calls.
 */
public interface JSONUserInterface {
    public static final String SERVICE_NAME = "user";

    /**
     * Sent by clients. A mismatch is reported as WRONG_API_VERSION.
     */
    public static final int API_VERSION = 2;
}
