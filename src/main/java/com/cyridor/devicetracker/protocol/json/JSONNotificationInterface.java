package com.cyridor.devicetracker.protocol.json;

/**
 * Service name the notification actions below are grouped under.
 */
public interface JSONNotificationInterface {
    public static final String SERVICE_NAME = "gcm";
}
