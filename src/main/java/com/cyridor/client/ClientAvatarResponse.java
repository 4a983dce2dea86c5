/*
 * Pairs a client id with an avatar URL, using public fields and a no-argument constructor so
 * Jackson can bind it.
 */
package com.cyridor.client;

public class ClientAvatarResponse {

    public String url;
    public long client_id;

    public ClientAvatarResponse() {

    }

    public ClientAvatarResponse(long client_id, String url ) {
        this.url = url;
        this.client_id = client_id;
    }
}
