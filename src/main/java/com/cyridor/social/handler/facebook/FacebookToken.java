package com.cyridor.social.handler.facebook;

/**
 * The access token of an opened Facebook session and the time (ms since epoch) it expires.
 */
public class FacebookToken
{
    private String accessToken;
    private long expirationTime;

    /**
     * Neither value is checked; a null token or a past time is kept as given.
     */
    public FacebookToken(String accessToken, long expirationTime)
    {
        this.accessToken = accessToken;
        this.expirationTime = expirationTime;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
