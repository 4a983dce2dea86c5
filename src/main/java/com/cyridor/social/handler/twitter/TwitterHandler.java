/*
 * Describes Twitter to the social screens through a name resource, an icon-font glyph and three
 * colors parsed from hex. It also caches the last post list set on it. Listeners join a null-free,
 * duplicate-free list in onCreate and leave it in onDestroy, so screens should pair the two calls
 * with the same listener.
 */
package com.cyridor.social.handler.twitter;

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

public class TwitterHandler extends SocialNetwork
{
	public static String TAG = "TwitterHandler";

	private ArrayList<SocialEventListener> mListeners = new ArrayList<SocialEventListener>();

	/**
	 * Null until setSocialPosts runs; it keeps the caller's own list, not a copy.
	 */
	private List<SocialPost> mSocialPosts;
	
	private static final String headerBackgroundColor="#55acee";
	private static final String headerColor="#ffffff";
	private static final String backgroundColor="#f5f8fa";
	
	@Override
	public String getFontAwesomeString() 
	{
		// A private-use code point that appears as the logo only in text drawn with the icon font.
		return Character.toString('\uf099');
	}
	
	@Override
	public int getNameResId() 
	{
		return R.string.social_twitter;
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
		// The guard keeps nulls and duplicates out, so one onDestroy undoes any number of onCreate
		// calls with the same listener.
		if (socialEventListener!=null && !mListeners.contains(socialEventListener))
		{
			mListeners.add(socialEventListener);
			Log.d(TAG, "Added new TwitterActivity .");
		}
	}

	@Override
	public void onDestroy(SocialEventListener socialEventListener) 
	{
		// Removes the first equal listener; a null or unregistered one leaves the list unchanged
		// while still logging.
		mListeners.remove(socialEventListener);
		Log.d(TAG, "Removed TwitterActivity.");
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
		return Color.parseColor(backgroundColor);
	}

	@Override
	public int getHeaderBackgroundColor() 
	{
		return Color.parseColor(headerBackgroundColor);
	}

	@Override
	public int getHeaderColor() 
	{
		// "#ffffff" parses to 0xFFFFFFFF, which is -1 as a signed int.
		return Color.parseColor(headerColor);
	}
}
