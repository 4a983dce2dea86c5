/*
 * Connects the app to Facebook through the SDK's shared active session. It opens that session for
 * login with read permissions, saves its token to shared preferences under a per-user cache name,
 * reloads it later, and publishes posts. makePost publishes at once when the publish permission is
 * already granted. Otherwise it parks the post and its listener in the pending fields and asks for
 * the permission, and mStatusCallback later publishes or fails that post. The same callback passes
 * every session state change on to the listeners registered through onCreate.
 */
package com.cyridor.social.handler.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.cyridor.social.R;
import com.cyridor.social.SocialNetworkIdentifier;
import com.cyridor.social.event.SocialEvent;
import com.cyridor.social.event.SocialEventListener;
import com.cyridor.social.handler.SocialNetwork;
import com.cyridor.social.post.SocialPost;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Facebook network: works on the SDK's active session (the one the app's login button opens),
 * and publishes {@link FacebookPost}s as Open Graph actions on the user's timeline.
 */
public class FacebookHandler extends SocialNetwork
{
	public static String TAG = "FacebookHandler";

	/**
	 * Asked for when a login opens the session; publishing also needs PUBLISH_PERMISSION, which
	 * makePost requests separately.
	 */
	private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email");
	private static final String PUBLISH_PERMISSION = "publish_actions";
	/**
	 * The user key is appended to get the cache name, e.g. user 42 gives "facebook_session_42", so
	 * each user keeps a separate token.
	 */
	private static final String TOKEN_CACHE_KEY = "facebook_session_";

	/**
	 * Screens registered through onCreate; onCreate keeps nulls and duplicates out.
	 */
	private ArrayList<SocialEventListener> mListeners = new ArrayList<SocialEventListener>();

	/**
	 * Kept and returned as the caller's own list; this class never reads the posts itself.
	 */
	private List<SocialPost> mSocialPosts;

	/**
	 * A post waiting for the user to grant the publish permission, and the listener to tell.
	 */
	private FacebookPost mPendingPost;
	/**
	 * Only one post can wait at a time; makePost overwrites both fields.
	 */
	private SocialEventListener mPendingListener;

	private static final String headerBackgroundColor="#3b5998";
	private static final String headerColor="#ffffff";
	private static final String backgroundColor="#e9ebee";

	/**
	 * Added to each session this handler opens, loads or asks permission for, so it hears every
	 * state change of that session.
	 */
	private Session.StatusCallback mStatusCallback = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			// Iterates over a copy so that a listener calling onDestroy from inside onSocialEvent
			// cannot change the list mid-loop, which would throw ConcurrentModificationException.
			for (SocialEventListener listener : new ArrayList<SocialEventListener>(mListeners))
			{
				listener.onSocialEvent(SocialNetworkIdentifier.FACEBOOK, SocialEvent.SESSION_STATE_CHANGED);
			}

			// A permission request ends with the token updated, with an error (e.g. cancelled) or
			// with the session closed; only then is the waiting post published or dropped.
			if (mPendingPost != null && (state == SessionState.OPENED_TOKEN_UPDATED || state.isClosed() || exception != null))
			{
				// Copied and cleared before publishing, so a later state change cannot handle the
				// same post a second time.
				FacebookPost post = mPendingPost;
				SocialEventListener listener = mPendingListener;
				mPendingPost = null;
				mPendingListener = null;

				// A declined request can still end with an updated token, so the permission is
				// checked here, and without it the post fails.
				if (state.isOpened() && session.isPermissionGranted(PUBLISH_PERMISSION))
				{
					publish(session, listener, post);
				}
				else
				{
					Log.d(TAG, "Publish permission not granted.");
					notifyListener(listener, SocialEvent.FAILED_POST);
				}
			}
		}
	};

	/**
	 * A one-character string used to draw the network's icon with an icon font.
	 */
	@Override
	public String getFontAwesomeString()
	{
		return Character.toString('\uf09a');
	}

	@Override
	public int getNameResId()
	{
		return R.string.social_facebook;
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

	/**
	 * Any SocialPost other than a FacebookPost makes the cast throw before any event is sent.
	 * Otherwise BEGAN_POST always comes first and is followed by SUCCESSFUL_POST or FAILED_POST.
	 */
	@Override
	public void makePost(SocialEventListener socialEventListener, SocialPost socialPost)
	{
		FacebookPost post = (FacebookPost) socialPost;
		notifyListener(socialEventListener, SocialEvent.BEGAN_POST);

		// No login is attempted here; without an opened active session the post fails at once.
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened())
		{
			notifyListener(socialEventListener, SocialEvent.FAILED_POST);
			return;
		}

		if (session.isPermissionGranted(PUBLISH_PERMISSION))
		{
			publish(session, socialEventListener, post);
			return;
		}

		// Ask for the publish permission first; the status callback publishes once it is granted.
		Session.NewPermissionsRequest request;
		// The permission screen is launched from the listener, so it has to be a support Fragment
		// or an Activity; any other listener fails the post.
		if (socialEventListener instanceof Fragment)
		{
			request = new Session.NewPermissionsRequest((Fragment) socialEventListener, PUBLISH_PERMISSION);
		}
		else if (socialEventListener instanceof Activity)
		{
			request = new Session.NewPermissionsRequest((Activity) socialEventListener, PUBLISH_PERMISSION);
		}
		else
		{
			notifyListener(socialEventListener, SocialEvent.FAILED_POST);
			return;
		}

		// Stored before asking, so the status callback can find them when the request ends.
		mPendingPost = post;
		mPendingListener = socialEventListener;
		// Ties the session to mStatusCallback, which finishes or fails the pending post.
		session.addCallback(mStatusCallback);
		session.requestNewPublishPermissions(request);
	}

	/**
	 * Posts the action namespace:action on the user's timeline with its object (namespace:object)
	 * described inline, and tells the listener how it went.
	 */
	private void publish(Session session, final SocialEventListener listener, FacebookPost post)
	{
		// Expects namespace:type; with no colon indexOf returns -1 and substring(0) keeps the
		// whole string.
		String objectType = post.getObject();
		// The object is passed under its type name without the app namespace, e.g. "ride".
		String objectParam = objectType.substring(objectType.indexOf(':') + 1);

		JSONObject object = new JSONObject();
		// A JSONException is only logged, and the object is then sent with whatever fields were
		// put before it.
		try
		{
			object.put("type", objectType);
			object.put("title", post.getCaption());
			object.put("description", post.getDescription());
			object.put("url", post.getLink());
			object.put("image", post.getImageLink());
			if (post.getRideDetails() != null)
			{
				object.put("data", post.getRideDetails());
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		Bundle params = new Bundle();
		// The object is sent as a JSON string under its type name, e.g. ride={...}, with the
		// post's name as the user's message.
		params.putString(objectParam, object.toString());
		params.putString("message", post.getName());

		// The Graph path is me/ plus the action, e.g. action "app:take" gives "me/app:take".
		Request request = new Request(session, "me/" + post.getAction(), params, HttpMethod.POST, new Request.Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				// Any error in the response is logged and reported as FAILED_POST.
				if (response.getError() == null)
				{
					notifyListener(listener, SocialEvent.SUCCESSFUL_POST);
				}
				else
				{
					Log.d(TAG, "Post failed: " + response.getError().getErrorMessage());
					notifyListener(listener, SocialEvent.FAILED_POST);
				}
			}
		});
		// Returns at once; the outcome reaches the listener only through the callback above.
		request.executeAsync();
	}

	/**
	 * A null listener is allowed throughout; its events are dropped.
	 */
	private void notifyListener(SocialEventListener listener, SocialEvent event)
	{
		if (listener != null)
		{
			listener.onSocialEvent(SocialNetworkIdentifier.FACEBOOK, event);
		}
	}

	/**
	 * Returns false when already logged in or when the listener is neither a support Fragment nor
	 * an Activity. True only means the login flow was started, not that it succeeded.
	 */
	@Override
	public boolean openLogin(SocialEventListener listener)
	{
		if (isLoggedIn())
		{
			return false;
		}

		if (listener instanceof Fragment)
		{
			Fragment fragment = (Fragment) listener;
			// The Fragment overload lets the login screen's result reach that fragment; true
			// allows the SDK to show its login UI.
			Session.openActiveSession(fragment.getActivity(), fragment, true, READ_PERMISSIONS, mStatusCallback);
			return true;
		}
		else if (listener instanceof Activity)
		{
			Session.openActiveSession((Activity) listener, true, READ_PERMISSIONS, mStatusCallback);
			return true;
		}
		return false;
	}

	@Override
	public boolean isLoggedIn()
	{
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	/**
	 * Restores the token that saveAndEndSession stored for the same user key. It returns false
	 * when nothing was cached or when the built session is in any state other than
	 * CREATED_TOKEN_LOADED.
	 */
	@Override
	public boolean loadAndStartSession(Context context, long userKey)
	{
		SharedPreferencesTokenCachingStrategy cache = new SharedPreferencesTokenCachingStrategy(context, TOKEN_CACHE_KEY + userKey);
		if (!TokenCachingStrategy.hasTokenInformation(cache.load()))
		{
			return false;
		}

		Session session = new Session.Builder(context).setTokenCachingStrategy(cache).build();
		if (session.getState() != SessionState.CREATED_TOKEN_LOADED)
		{
			return false;
		}

		// Made active before opening, so isLoggedIn, makePost and the other methods see this
		// session.
		Session.setActiveSession(session);
		session.addCallback(mStatusCallback);
		// A loaded token opens without any login screen.
		session.openForRead(null);
		// A false result here still leaves this session set as the active one.
		return session.isOpened();
	}

	/**
	 * Returns false and saves nothing when no session is open; the same user key must later go to
	 * loadAndStartSession to restore the token.
	 */
	@Override
	public boolean saveAndEndSession(Context context, long userKey)
	{
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened())
		{
			return false;
		}

		Bundle token = new Bundle();
		TokenCachingStrategy.putToken(token, session.getAccessToken());
		TokenCachingStrategy.putExpirationDate(token, session.getExpirationDate());
		TokenCachingStrategy.putPermissions(token, session.getPermissions());
		// The refresh date is the time of saving, not the token's own last refresh.
		TokenCachingStrategy.putLastRefreshDate(token, new Date());
		new SharedPreferencesTokenCachingStrategy(context, TOKEN_CACHE_KEY + userKey).save(token);

		// close() keeps the cached token, unlike closeAndClearTokenInformation().
		session.close();
		// Clearing it makes isLoggedIn false until the next login or load.
		Session.setActiveSession(null);
		return true;
	}

	/**
	 * Registers the listener for session state broadcasts; savedInstanceState is not used.
	 */
	@Override
	public void onCreate(SocialEventListener socialEventListener, Bundle savedInstanceState)
	{
		if (socialEventListener!=null && !mListeners.contains(socialEventListener))
		{
			mListeners.add(socialEventListener);
			Log.d(TAG, "Added new FacebookActivity .");
		}
	}

	/**
	 * A pending post owned by this listener is dropped without any event, so the callback cannot
	 * report to a destroyed screen.
	 */
	@Override
	public void onDestroy(SocialEventListener socialEventListener)
	{
		mListeners.remove(socialEventListener);
		if (mPendingListener == socialEventListener)
		{
			mPendingPost = null;
			mPendingListener = null;
		}
		Log.d(TAG, "Removed FacebookActivity.");
	}

	/**
	 * These lifecycle hooks have nothing to do, since this handler keeps no per-screen state for
	 * them.
	 */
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

	/**
	 * The host screen must forward its results here for login and permission requests to finish,
	 * including the one a pending post waits on.
	 */
	@Override
	public void onActivityResult(SocialEventListener socialEventListener, int requestCode, int resultCode, Intent data)
	{
		// Hands the login / permission screen's result to the session; other request codes are
		// ignored by the session.
		Session session = Session.getActiveSession();
		Activity activity = null;
		if (socialEventListener instanceof Fragment)
		{
			activity = ((Fragment) socialEventListener).getActivity();
		}
		else if (socialEventListener instanceof Activity)
		{
			activity = (Activity) socialEventListener;
		}
		// Without an active session or an Activity to pass on, the result is ignored.
		if (session != null && activity != null)
		{
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/**
	 * Parsed from the hex constants above on every call.
	 */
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
		return Color.parseColor(headerColor);
	}
}
