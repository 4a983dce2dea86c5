/*
 * Keeps one static registry that maps each network identifier to its handler, and routes each call
 * to the handler for the named network. initSocialNetworks must run first. Until then, lookups
 * return null, false or white, and the void calls do nothing. The lifecycle methods fan one host
 * callback out to every registered handler, which is how the activity and fragment base classes
 * drive all networks at once. The registry holds the handler instances owned by the enum
 * constants, so a handler's state survives re-initialization.
 */
package com.cyridor.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.cyridor.social.event.SocialEventListener;
import com.cyridor.social.handler.SocialNetwork;
import com.cyridor.social.post.SocialPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Social
{
    /**
     * Null until initSocialNetworks runs; the other methods check only whether this field is null
     * to decide whether the registry is ready.
     */
    private static HashMap<SocialNetworkIdentifier, SocialNetwork> mAvailableNetworks;

    public static void initSocialNetworks()
    {
        // Each call builds a new map, so calling it again replaces the registry but reuses the
        // same handler objects from the enum.
        mAvailableNetworks = new HashMap<SocialNetworkIdentifier, SocialNetwork>();
        for(SocialNetworkIdentifier network : SocialNetworkIdentifier.values())
        {
            // After the loop every enum constant is a key, so the null checks below matter mainly
            // for a null identifier, where HashMap.get returns null and the call is skipped.
            mAvailableNetworks.put(network, network.getSocialHandler());
        }
    }

    public static boolean hasInitializedSocialNetworks()
    {
        return mAvailableNetworks != null;
    }

    public static List<SocialNetwork> getSocialNetworks()
    {
        // Returns a new list on each call, so callers may modify it without touching the registry;
        // its order follows HashMap iteration, not enum declaration order.
        return (hasInitializedSocialNetworks())? new ArrayList<>(mAvailableNetworks.values()) : null;
    }

    public static SocialNetwork getSocialNetwork(SocialNetworkIdentifier network)
    {
        return (hasInitializedSocialNetworks())? mAvailableNetworks.get(network) : null;
    }

    /**
     * A null result can mean the registry is not ready, the identifier is null, or the handler
     * itself holds no list.
     */
    public static List<SocialPost> getSocialPosts(SocialNetworkIdentifier network)
    {
        if(hasInitializedSocialNetworks())
        {
            SocialNetwork socialNetwork = mAvailableNetworks.get(network);
            if(socialNetwork != null)
            {
                return socialNetwork.getSocialPosts();
            }
        }
        return null;
    }

    /**
     * Before initialization, or for a null identifier, the posts are dropped with no return value
     * to signal it.
     */
    public static void setSocialPosts(SocialNetworkIdentifier network, List<SocialPost> posts)
    {
        if(hasInitializedSocialNetworks())
        {
            SocialNetwork socialNetwork = mAvailableNetworks.get(network);
            if(socialNetwork != null)
            {
                socialNetwork.setSocialPosts(posts);
            }
        }
    }

    /**
     * The handler reports the outcome through eventListener rather than a return value; if the
     * registry is not ready, nothing happens and the listener is not called here.
     */
    public static void makePost(SocialNetworkIdentifier network, SocialEventListener eventListener, SocialPost post)
    {
        if(hasInitializedSocialNetworks())
        {
            SocialNetwork socialNetwork = mAvailableNetworks.get(network);
            if(socialNetwork != null)
            {
                socialNetwork.makePost(eventListener, post);
            }
        }
    }

    /**
     * false covers both a logged-out network and an unready registry, so callers cannot tell the
     * two apart.
     */
    public static boolean isLoggedIn(SocialNetworkIdentifier network)
    {
        if(hasInitializedSocialNetworks())
        {
            SocialNetwork socialNetwork = mAvailableNetworks.get(network);
            if(socialNetwork != null)
            {
                return socialNetwork.isLoggedIn();
            }
        }
        return false;
    }

    public static void openLogin(SocialNetworkIdentifier network, SocialEventListener eventListener)
    {
        if(hasInitializedSocialNetworks())
        {
            SocialNetwork socialNetwork = mAvailableNetworks.get(network);
            if(socialNetwork != null)
            {
                socialNetwork.openLogin(eventListener);
            }
        }
    }

    /**
     * Returns false without touching any handler when the registry is not ready; otherwise it
     * returns the handler's own result, passing context and requestCode straight through.
     */
    public static boolean loadAndStartSession(SocialNetworkIdentifier network, Context context, long requestCode)
    {
        if(hasInitializedSocialNetworks())
        {
            SocialNetwork socialNetwork = mAvailableNetworks.get(network);
            if(socialNetwork != null)
            {
                return socialNetwork.loadAndStartSession(context, requestCode);
            }
        }
        return false;
    }

    public static boolean saveAndEndSession(SocialNetworkIdentifier network, Context context, long requestCode)
    {
        if(hasInitializedSocialNetworks())
        {
            SocialNetwork socialNetwork = mAvailableNetworks.get(network);
            if(socialNetwork != null)
            {
                return socialNetwork.saveAndEndSession(context, requestCode);
            }
        }
        return false;
    }

    /**
     * Every handler sees every lifecycle event, in HashMap order, with the same listener and
     * bundle, so a handler must ignore events it does not need.
     */
    public static void onCreate(SocialEventListener eventListener, Bundle savedInstanceState)
    {
        if(hasInitializedSocialNetworks())
        {
            for(Map.Entry<SocialNetworkIdentifier, SocialNetwork> entry : mAvailableNetworks.entrySet())
            {
                entry.getValue().onCreate(eventListener, savedInstanceState);
            }
        }
    }

    public static void onDestroy(SocialEventListener eventListener)
    {
        if(hasInitializedSocialNetworks())
        {
            for(Map.Entry<SocialNetworkIdentifier, SocialNetwork> entry : mAvailableNetworks.entrySet())
            {
                entry.getValue().onDestroy(eventListener);
            }
        }
    }

    public static void onResume(SocialEventListener eventListener)
    {
        if(hasInitializedSocialNetworks())
        {
            for(Map.Entry<SocialNetworkIdentifier, SocialNetwork> entry : mAvailableNetworks.entrySet())
            {
                entry.getValue().onResume(eventListener);
            }
        }
    }

    public static void onSaveInstanceState(SocialEventListener eventListener, Bundle outState)
    {
        if(hasInitializedSocialNetworks())
        {
            for(Map.Entry<SocialNetworkIdentifier, SocialNetwork> entry : mAvailableNetworks.entrySet())
            {
                // All handlers write into the one outState bundle, so their keys must not collide.
                entry.getValue().onSaveInstanceState(eventListener, outState);
            }
        }
    }

    public static void onPause(SocialEventListener eventListener)
    {
        if(hasInitializedSocialNetworks())
        {
            for(Map.Entry<SocialNetworkIdentifier, SocialNetwork> entry : mAvailableNetworks.entrySet())
            {
                entry.getValue().onPause(eventListener);
            }
        }
    }

    /**
     * Every handler receives each result, whatever requestCode it carries; picking out its own
     * results is left to the handler.
     */
    public static void onActivityResult(SocialEventListener eventListener, int requestCode, int resultCode, Intent data)
    {
        if(hasInitializedSocialNetworks())
        {
            for(Map.Entry<SocialNetworkIdentifier, SocialNetwork> entry : mAvailableNetworks.entrySet())
            {
                entry.getValue().onActivityResult(eventListener, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Protected, so it is reachable only from this package and subclasses; it falls back to white
     * when the registry is not ready or the identifier is null.
     */
    protected static int getSocialNetworkBackgroundColor(SocialNetworkIdentifier network)
    {
        if(hasInitializedSocialNetworks())
        {
            SocialNetwork socialNetwork = mAvailableNetworks.get(network);
            if(socialNetwork != null)
            {
                return socialNetwork.getBackgroundColor();
            }
        }
        return Color.parseColor("#ffffff");
    }

    /**
     * Uses the same white fallback as the background color.
     */
    protected static int getSocialNetworkHeaderBackgroundColor(SocialNetworkIdentifier network)
    {
        if(hasInitializedSocialNetworks())
        {
            SocialNetwork socialNetwork = mAvailableNetworks.get(network);
            if(socialNetwork != null)
            {
                return socialNetwork.getHeaderBackgroundColor();
            }
        }
        return Color.parseColor("#ffffff");
    }

    /**
     * Uses the same white fallback again, so before initialization the header text and its
     * background are both white.
     */
    protected static int getSocialNetworkHeaderColor(SocialNetworkIdentifier network)
    {
        if(hasInitializedSocialNetworks())
        {
            SocialNetwork socialNetwork = mAvailableNetworks.get(network);
            if(socialNetwork != null)
            {
                return socialNetwork.getHeaderColor();
            }
        }
        return Color.parseColor("#ffffff");
    }
}
