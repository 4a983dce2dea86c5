/*
 * Plain holder for a server's host, port and protocol, which defaults to https.
 */
package com.cyridor.app.base;

public class ServerSettings {
    public String url;
    public String protocol = "https";
    public int port;

    public ServerSettings() {}

    public ServerSettings(String url, int port) {
        this.url = url;
        this.port = port;
    }
}
