/*
 * Lists the supported networks and gives each one a handler object, built once when the enum class
 * is initialized.
 */
package com.cyridor.social;

import com.cyridor.social.handler.SocialNetwork;
import com.cyridor.social.handler.facebook.FacebookHandler;
import com.cyridor.social.handler.googleplus.GooglePlusHandler;
import com.cyridor.social.handler.instagram.InstagramHandler;
import com.cyridor.social.handler.twitter.TwitterHandler;

/**
 * Enum for capturing social networks available to the application.
 */
public enum SocialNetworkIdentifier
{
    /**
     * Each constant owns one handler for the life of the process, so re-running
     * Social.initSocialNetworks reuses the same handler and its state.
     */
    FACEBOOK(new FacebookHandler()),
    TWITTER(new TwitterHandler()),
    INSTAGRAM(new InstagramHandler()),
    GOOGLE_PLUS(new GooglePlusHandler());

    /**
     * Never reassigned after construction, so getSocialHandler returns this same instance every
     * time.
     */
    private SocialNetwork socialHandler;

    SocialNetworkIdentifier(SocialNetwork socialHandler)
    {
        this.socialHandler = socialHandler;
    }

    public SocialNetwork getSocialHandler()
    {
        return socialHandler;
    }
}
