/*
 * Describes Instagram to the social screens through a name resource, an icon-font glyph and three
 * colors parsed from hex. It also caches the last post list set on it. Listeners join a null-free,
 * duplicate-free list in onCreate and leave it in onDestroy, so screens should pair the two calls
 * with the same listener.
 */
package com.cyridor.social.handler.instagram;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.cyridor.social.R;
import com.cyridor.social.event.SocialEventListener;
import com.cyridor.social.handler.SocialNetwork;
import com.cyridor.social.post.SocialPost;

import java.util.ArrayList;
import java.util.List;

public class InstagramHandler extends SocialNetwork
{
	public static String TAG = "InstagramHandler";

	private ArrayList<SocialEventListener> mListeners = new ArrayList<SocialEventListener>();

	/**
	 * Null until setSocialPosts runs; it stores the caller's list reference, so changes to that
	 * list appear here too.
	 */
	private List<SocialPost> mSocialPosts;
	
	private static final String headerBackgroundColor = "#427096";
	private static final String headerColor = "#d6e0e9";
	private static final String backgroundColor = "#eaeaea";
	
	@Override
	public String getFontAwesomeString()
	{
		// A private-use code point that renders as the logo only with the icon font applied.
		return Character.toString('\uf16d');
	}
	
	@Override
	public int getNameResId() 
	{
		return R.string.social_instagram;
	}
	
	@Override
	public List<SocialPost> getSocialPosts() 
	{
		return mSocialPosts;
	}
	
	@Override
	public void setSocialPosts(List<SocialPost> socialPosts) 
	{
		mSocialPosts = socialPosts;
	}
	
	@Override
	public void makePost(SocialEventListener socialEventListener, SocialPost socialPost) 
	{
		
	}
	
	@Override
	public boolean openLogin(SocialEventListener listener) 
	{
		return false;
	}

	@Override
	public boolean isLoggedIn() 
	{
		return false;
	}
	
	@Override
	public boolean loadAndStartSession(Context context, long userKey) 
	{
		return false;
	}
	
	@Override
	public boolean saveAndEndSession(Context context, long userKey)
	{
		return false;
	}

	@Override
	public void onCreate(SocialEventListener socialEventListener, Bundle savedInstanceState) 
	{
		// Skipping nulls and listeners already present means repeated onCreate calls with one
		// listener add it just once.
		if (socialEventListener!=null && !mListeners.contains(socialEventListener))
		{
			mListeners.add(socialEventListener);
			Log.d(TAG, "Added new InstagramActivity .");
		}
	}

	@Override
	public void onDestroy(SocialEventListener socialEventListener) 
	{
		// Drops the first equal entry; an absent or null listener changes nothing, but the message
		// is logged anyway.
		mListeners.remove(socialEventListener);
		Log.d(TAG, "Removed InstagramActivity.");
	}

	@Override
	public void onResume(SocialEventListener socialEventListener) 
	{
	}

	@Override
	public void onSaveInstanceState(SocialEventListener socialEventListener, Bundle savedInstanceState) 
	{
	}

	@Override
	public void onPause(SocialEventListener socialEventListener) 
	{
	}

	@Override
	public void onActivityResult(SocialEventListener socialEventListener, int requestCode, int resultCode, Intent data) 
	{
	}
	
	@Override
	public int getBackgroundColor() 
	{
		// Each call parses again; "#eaeaea" becomes 0xFFEAEAEA, because a six-digit code gets full
		// alpha.
		return Color.parseColor(backgroundColor);
	}

	@Override
	public int getHeaderBackgroundColor() 
	{
		// "#427096" parses to 0xFF427096.
		return Color.parseColor(headerBackgroundColor);
	}

	@Override
	public int getHeaderColor() 
	{
		return Color.parseColor(headerColor);
	}
}
