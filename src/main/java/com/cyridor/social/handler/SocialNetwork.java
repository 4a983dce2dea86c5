package com.cyridor.social.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyridor.social.event.SocialEventListener;
import com.cyridor.social.post.SocialPost;

import java.util.List;

/**
 * Class for managing posts and posting in a network.
 * 
 */
public abstract class SocialNetwork 
{
    /**
     * Saves the session for a given user.
     * @param context The context to obtain SharedPreferences from.
     * @param userKey The user's key.
     * @return True if the session was saved correctly.
     */
    public abstract boolean saveAndEndSession(Context context, long userKey);
    
    /**
     * Loads the session for a given user.
     * @param context The context to obtain SharedPreferences from.
     * @param userKey The user's key.
     * @return True if a session was loaded.
     */
    public abstract boolean loadAndStartSession(Context context, long userKey);
    
    /**
     * Checks if the user is logged in.
     * @return True if the user is logged in.
     */
    public abstract boolean isLoggedIn();
    
    /**
     * Attempts a login for the user.
     * @param listener The listener to inform of any login events
     * @return True if the user can log in, False if already logged in.
     */
    public abstract boolean openLogin(SocialEventListener listener);
    
	/**
	 * These hooks mirror the hosting activity's lifecycle; the listener names the calling host, so
	 * one network instance can serve several hosts.
	 */
	public abstract void onCreate(SocialEventListener socialEventListener,Bundle savedInstanceState);
	
	/**
	 * Pass the same listener given to onCreate, so the implementation can find and drop it.
	 */
	public abstract void onDestroy(SocialEventListener socialEventListener);
	
	public abstract void onResume(SocialEventListener socialEventListener);
	
	/**
	 * Receives the host's outgoing Bundle at the point the host saves its own state.
	 */
	public abstract void onSaveInstanceState(SocialEventListener socialEventListener,Bundle savedInstanceState);
	
	public abstract void onPause(SocialEventListener socialEventListener);
	
	/**
	 * Passes the host's requestCode, resultCode and data through unchanged.
	 */
	public abstract void onActivityResult(SocialEventListener socialEventListener,int requestCode, int resultCode, Intent data);

    /**
     * Makes the post to the network.
     * @param socialEventListener The SocialEventListener to be informed upon events.
     * @param socialPost The SocialPost that populates the post to be made.
     */
    public abstract void makePost(SocialEventListener socialEventListener, SocialPost socialPost);
    
    
    /**
     * Get the string representation of the network font icon.
     * @return String representation of the font icon of the network.
     */
    public abstract String getFontAwesomeString();

    /**
     * Get the string resource id for the network's name.
     * @return The string resource id for the network's name.
     */
    public abstract int getNameResId();

    /**
     * Get the list of the last {@link SocialPost}s set to the network.
     * @return The last {@link SocialPost}s set.
     */
    public abstract List<SocialPost> getSocialPosts();
    
    /**
     * Set the last {@link SocialPost}s set to the class. For caching purposes.
     * @param socialPosts List of {@link SocialPost}s set to the class.
     */
    public abstract void setSocialPosts(List<SocialPost> socialPosts);
        
    
    /**
     * Gets the background color of the network as an integer.
     * @return The background color of the network as an integer.
     */
    public abstract int getBackgroundColor();

    /**
     * Gets the header background color of what should be used in the network's interface as an integer.
     * @return The header background color of what should be used in the network's interface as an integer.
     */
    public abstract int getHeaderBackgroundColor();

    /**
     * Gets the header text color of what should be used in the network's interface as an integer.
     * @return The header text color of what should be used in the network's interface as an integer.
     */
    public abstract int getHeaderColor();
}
