/*
 * Keeps a per-user list of recently used places, saved in SharedPreferences under the user's id
 * and tied to the open client session. currentUserId records whose list is in memory.
 * checkSessionStatus runs before loading, saving, adding or removing; when the logged-in user has
 * changed, it clears the list and adopts the new id. Two places count as the same when
 * Geo.getDistance between them is at most 25, for both adding and removing. Listeners learn about
 * loads, saves and edits through integer event codes.
 */
package com.cyridor.app.managers;

import android.content.SharedPreferences;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.client.Recent;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.geo.Geo;
import com.cyridor.geo.Location;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentManager {
	
	private CyriDorAppBase mApp;
	
	private static final String PREFS_RECENT = "RecentFile";
	
	private Recent mRecents;
	
	private ArrayList<RecentListener> mListeners = new ArrayList<RecentManager.RecentListener>();
	
	private long currentUserId;
	

	
	public RecentManager(CyriDorAppBase mApp) {
		super();
		
		this.mApp = mApp;
		this.mRecents = new Recent();
		
	}
	
	public void clearRecent() {
		mRecents.mLocations.clear();
	}
	
	/**
	 * Clears the list when no session is open or when the session user differs from currentUserId,
	 * but does not change currentUserId; checkSessionStatus and getRecents do that.
	 */
	public Recent getRecent() {
		if (!mApp.getClientSessionManager().isSessionOpen()) {
			clearRecent();
		} else if (currentUserId != mApp.getClientSessionManager().getProfile().mId) {
			clearRecent();
		}

		return mRecents;
	}
	
	public void setRecentFromJSON(JSONObject recents) {
		try {
			mRecents.fromJSON(recents);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Puts a place at the top of the recent list, unless a recent place already lies within 25 of
	 * it. Needs an open session, like removeRecent.
	 */
	public void addRecent(String name, Coords c) {
		if (checkSessionStatus() && !contains(c)) {
			Location loc = new Location();
			loc.mName = name;
			loc.mCoords.set(c.lon, c.lat);
			// Inserting at index 0 keeps the newest place first.
			mRecents.mLocations.add(0, loc);
			this.saveRecents();
			notifyRecentEvent(RecentListener.EVENT_RECENT_UPDATE, null);
		}
	}
	
	public void removeRecent(Location loc) {
		if (checkSessionStatus()) {
			remove(loc.mCoords.toCoords());
			this.saveRecents();
			notifyRecentEvent(RecentListener.EVENT_RECENT_UPDATE, null);
		}
	}
	
	/**
	 * Returns false only when no session is open. A change of user still returns true, after the
	 * list is cleared and currentUserId switched.
	 */
	public boolean checkSessionStatus() {
		boolean status = true;
		
		if(!mApp.getClientSessionManager().isSessionOpen()){
			status = false;
		} else if(currentUserId != mApp.getClientSessionManager().getProfile().mId){
			clearRecent();
			currentUserId = mApp.getClientSessionManager().getProfile().mId;
		}
		
		return status;
	}
	
	public boolean contains(Coords c) {

		if (!mApp.getClientSessionManager().isSessionOpen()) {
			clearRecent();
		}

		for (Location loc : mRecents.mLocations) {

			if (Geo.getDistance(c, loc.mCoords.toCoords()) <= 25.0)
				return true;
		}

		return false;
	}
	
	/**
	 * Removes only the first place found within 25 of c, so when two near-duplicates exist, one of
	 * them remains.
	 */
	public void remove(Coords c) {
		if (!mApp.getClientSessionManager().isSessionOpen()) {
			clearRecent();
		}
			
		Location loc = null;
		
		for (Location locin : mRecents.mLocations) {
			if (Geo.getDistance(c, locin.mCoords.toCoords()) <= 25.0){
				loc = locin;
				break;
			}
		}
			
		if (loc != null) {
			mRecents.mLocations.remove(loc);
		}
		
	}
	
	/**
	 * Loads the list saved under the current user's id from its "favorites" object. Any exception,
	 * including one from a missing or unparsable entry, is reported as EVENT_GET_RECENT_FAIL.
	 * currentUserId is set only after the stored entry has been parsed.
	 */
	public void getRecents() {
		if (checkSessionStatus()) {
			try {
				SharedPreferences settings = mApp.getSharedPreferences(PREFS_RECENT, 0);

				JSONObject recentObject = new JSONObject(
						settings.getString(Long.toString(mApp.getClientSessionManager().getProfile().mId), null));
				currentUserId = mApp.getClientSessionManager().getProfile().mId;

				this.setRecentFromJSON(recentObject.getJSONObject("favorites"));
				notifyRecentEvent(RecentListener.EVENT_GET_RECENT_SUCCESS, null);

			} catch (Exception e) {
				e.printStackTrace();
				notifyRecentEvent(RecentListener.EVENT_GET_RECENT_FAIL, null);
			}
		}
	}
	
	public void saveRecents() {
		if (checkSessionStatus()) {
			try {

				JSONObject savedObject = new JSONObject();
				savedObject.put("favorites", mRecents.toJSON());

				SharedPreferences settings = mApp.getSharedPreferences(PREFS_RECENT, 0);
				SharedPreferences.Editor editor = settings.edit();

				editor.putString(Long.toString(mApp.getClientSessionManager().getProfile().mId),
						savedObject.toString());
				// commit writes the preferences synchronously before the success event is sent.
				editor.commit();
				notifyRecentEvent(RecentListener.EVENT_SET_RECENT_SUCCESS, null);

			} catch (Exception e) {
				e.printStackTrace();
				notifyRecentEvent(RecentListener.EVENT_SET_RECENT_FAIL, null);
			}
		}
	}
	
	
	public void subscribe(RecentListener listener) {
		// Duplicate subscriptions are ignored, so each listener receives each event once.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unsubscribe(RecentListener listener) {
		this.mListeners.remove(listener);
	}
	
	private void notifyRecentEvent(int event, Object data) {
		for (RecentListener listener : mListeners) {
			listener.onRecentEvent(event, data);
		}
	}
	
	

	public static interface RecentListener {

		static final int EVENT_GET_RECENT_SUCCESS = 0;
		static final int EVENT_GET_RECENT_FAIL = 1;

		static final int EVENT_SET_RECENT_SUCCESS = 2;
		static final int EVENT_SET_RECENT_FAIL = 3;
		static final int EVENT_RECENT_UPDATE = 4;

		void onRecentEvent(int event, Object data);
	}
	
}
