/*
 * Marks each service method as a GET or a POST request.
 */
package com.cyridor.devicetracker.protocol.json;

public enum JSONMethodType {
    GET, POST
}
