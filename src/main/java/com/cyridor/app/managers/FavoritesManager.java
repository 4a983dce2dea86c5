/*
 * Keeps the signed-in client's favorite locations in memory, sends every local change to the
 * server and reports it to subscribed listeners. Each add or remove first calls
 * checkSessionStatus, which shows an alert and returns false when no session is open. On success
 * it edits the one shared Favorites list, posts the whole list through serverSetFavorites, then
 * fires EVENT_FAVORITES_UPDATE. Server replies come back through handleSuccess and handleFailure,
 * which load a fetched list and turn the method name into a success or fail event. getFavorites,
 * contains and remove empty the list first when no session is open.
 */
package com.cyridor.app.managers;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Address;
import android.support.v7.app.AlertDialog;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.client.Favorites;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.protocol.json.JSONClientInterface;
import com.cyridor.geo.Geo;
import com.cyridor.geo.Location;
import com.cyridor.services.ClientService;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.web.JSONResponseListener;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesManager implements JSONResponseListener {

	private CyriDorAppBase mApp;
	private ClientService mClientService;
	/**
	 * Listeners are called in subscription order, and subscribe skips one that is already present.
	 */
	private ArrayList<FavoritesListener> mListeners = new ArrayList<FavoritesListener>();

	/**
	 * The single instance that getFavorites hands out, so callers see every later edit to it.
	 */
	private Favorites mFavorites;

	public FavoritesManager(CyriDorAppBase app) {
		mApp = app;
		mFavorites = new Favorites();

		mClientService = new ClientService(app.getNetErrorManager());
	}

	/**
	 * Empties the local list in place; nothing is sent to the server.
	 */
	public void clearFavorites() {
		mFavorites.mLocations.clear();
	}

	/**
	 * When the session is closed the list is cleared before it is returned, so a closed session
	 * always reads as empty.
	 */
	public Favorites getFavorites() {
		if (!mApp.getClientSessionManager().isSessionOpen()) {
			clearFavorites();
		}
		return mFavorites;
	}

	/**
	 * Parse errors are printed and swallowed, not passed to the caller.
	 */
	public void setFavoritesFromJSON(JSONObject json) {
		try {
			mFavorites.fromJSON(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true whenever the session is open. It posts the list and fires the update even if no
	 * stored favorite lay within range of l.
	 */
	public boolean removeFavorite(Activity activity, Location l) {
		boolean result = checkSessionStatus(activity);
		if (!result) {
			return false;
		}

		remove(l.mCoords.toCoords());

		serverSetFavorites();
		notifyFavoritesEvent(FavoritesListener.EVENT_FAVORITES_UPDATE, null);

		return true;
	}

	public boolean addFavorite(Activity activity, String key, Address a) {

		boolean result = checkSessionStatus(activity);
		if (!result) {
			return false;
		}

		Location l = new Location();

		l.mName = key;
		// set takes longitude first, then latitude, the same order used with Coords further down.
		l.mCoords.set(a.getLongitude(), a.getLatitude());
		mFavorites.mLocations.add(l);

		serverSetFavorites();
		notifyFavoritesEvent(FavoritesListener.EVENT_FAVORITES_UPDATE, null);

		return true;
	}

	/**
	 * Checks the session before checking for duplicates, so a closed session returns false rather
	 * than throwing.
	 */
	public boolean addFavorite(Activity activity, String key, Coords c)
			throws DuplicateFavoriteException {
		boolean result = checkSessionStatus(activity);
		if (!result) {
			return false;
		}

		if (hasFavorite(key, c)) {
			throw new DuplicateFavoriteException();
		}

		Location l = new Location();

		l.mName = key;
		l.mCoords.set(c.lon, c.lat);
		mFavorites.mLocations.add(l);

		serverSetFavorites();
		notifyFavoritesEvent(FavoritesListener.EVENT_FAVORITES_UPDATE, null);

		return true;
	}
	
	/**
	 * Convenience method. Will compare the given coord with the coord of each registered favorite location;
	 * If the names match and the coords are at most 10 meters apart, returns true.
	 * @param key    Name of the favorite location
	 * @param c      Coords of the potential favorite location.
	 * @return true if a matching favorite exists while the session is open
	 */
	public boolean hasFavorite(String key, Coords c){
		if (mApp.getClientSessionManager().isSessionOpen()) {
			for(Location l : mFavorites.mLocations){
				if(l.mName.equals(key)){
					// Example: a favorite with the same name 8 m away counts as a duplicate, while
					// one 12 m away is added as a separate entry.
					if(distanceBetween(c, l.mCoords.toCoords())<=10){
						return true;
					}
				}
			}
		}else{
			return false;
		}
		return false;
	}

	/**
	 * The platform call writes the distance in meters into result[0], so a one-element array is
	 * enough.
	 */
	public float distanceBetween(Coords c1, Coords c2){
		float[] result = {0};
		android.location.Location.distanceBetween(c1.lat, c1.lon, c2.lat, c2.lon, result);
		return result[0];
	}
	
	public boolean addFavorite(Activity activity, Location l) {

		boolean result = checkSessionStatus(activity);
		if (!result) {
			return false;
		}

		// Stores the caller's own Location object, so later changes the caller makes to it also
		// change the stored list.
		mFavorites.mLocations.add(l);

		serverSetFavorites();
		notifyFavoritesEvent(FavoritesListener.EVENT_FAVORITES_UPDATE, null);

		return true;
	}

	public boolean checkSessionStatus(Activity activity) {
		boolean result = mApp.getClientSessionManager().isSessionOpen();

		if (!result) {
			// The dialog needs the Activity as its context. The OK listener is empty because the
			// button only has to dismiss the dialog.
			new AlertDialog.Builder(activity).setTitle(null)
					.setMessage(R.string._favorites_must_be_logged_in)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			return false;
		}

		return true;
	}

	/**
	 * Ignores names and uses a threshold of 25 on Geo.getDistance, unlike the name-plus-10-meter
	 * test in hasFavorite.
	 */
	public boolean contains(Coords coords) {
		if (!mApp.getClientSessionManager().isSessionOpen()) {
			clearFavorites();
		}

		for (Location l : mFavorites.mLocations) {
			if (Geo.getDistance(coords, l.mCoords.toCoords()) <= 25) {
				return true;
			}
		}

		return false;
	}

	public void remove(Coords coords){
		if(!mApp.getClientSessionManager().isSessionOpen()){
			clearFavorites();
		}
		
		// Only the first match is taken. It is removed after the loop because removing inside the
		// for-each would throw ConcurrentModificationException.
		Location toDelete = null;
		for(Location l : mFavorites.mLocations){
			if(Geo.getDistance(coords, l.mCoords.toCoords()) <= 25){
				toDelete = l;
				break;
			}
		}
		
		if(toDelete != null){
			mFavorites.mLocations.remove(toDelete);
		}
	}
	
	public Address convertFromLocation(Location location) {
		Address a = new Address(Locale.getDefault());
		a.setLongitude(location.mCoords.toCoords().lon);
		a.setLatitude(location.mCoords.toCoords().lat);
		String lines[] = location.mName.split("\n");
		for (int i = 0; i < lines.length; i++) {
			a.setAddressLine(i, lines[i]);
		}

		return a;
	}

	public void serverGetFavorites() {
		mClientService.getFavorites(null, 0, this);
	}

	public void serverSetFavorites() {
		// Sends the whole list under "favorites". If toJSON fails, the object is posted without
		// that key.
		JSONObject passData = new JSONObject();
		try {
			passData.put("favorites", mFavorites.toJSON());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mClientService.postSetFavorites(passData, this, null);
	}

	public void subscribe(FavoritesListener fl) {
		if (!mListeners.contains(fl)) {
			mListeners.add(fl);
		}
	}

	public void unsubscribe(FavoritesListener fl) {
		mListeners.remove(fl);
	}

	private void notifyFavoritesEvent(int event, Object data) {
		for (FavoritesListener fl : mListeners) {
			fl.onFavoritesEvent(event, data);
		}
	}

	@Override
	public void handleSuccess(String method, Object cookie, JSONObject json) {
		JSONClientInterface.Method m = JSONClientInterface.Method
				.getFromName(method);

		switch (m) {
		case GET_FAVORITES:
			try {
				// If "favorites" is missing or unreadable, the error is printed and the success
				// event still fires.
				setFavoritesFromJSON(json.getJSONObject("favorites"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			notifyFavoritesEvent(FavoritesListener.EVENT_GET_FAVORITES_SUCCESS,
					null);
			break;
		case POST_SETFAVORITES:
			notifyFavoritesEvent(FavoritesListener.EVENT_SET_FAVORITES_SUCCESS,
					null);
			break;
		default:
			break;
		}
	}

	@Override
	public int handleFailure(String method, Object cookie, int errorcode) {
		JSONClientInterface.Method m = JSONClientInterface.Method
				.getFromName(method);

		switch (m) {
		case GET_FAVORITES:
			notifyFavoritesEvent(FavoritesListener.EVENT_GET_FAVORITES_FAIL,
					null);
			break;
		case POST_SETFAVORITES:
			notifyFavoritesEvent(FavoritesListener.EVENT_SET_FAVORITES_FAIL,
					null);
			break;
		default:
			break;
		}

		// The error code is passed back unchanged after listeners are told.
		return errorcode;
	}

	public class DuplicateFavoriteException extends Exception {

		public DuplicateFavoriteException() {
			super();
		}

	}

	/**
	 * Events 0 to 3 report server replies and 4 reports a local change. This class always passes
	 * null as the second argument.
	 */
	public interface FavoritesListener {

		public static final int EVENT_GET_FAVORITES_SUCCESS = 0;
		public static final int EVENT_GET_FAVORITES_FAIL = 1;
		public static final int EVENT_SET_FAVORITES_SUCCESS = 2;
		public static final int EVENT_SET_FAVORITES_FAIL = 3;
		public static final int EVENT_FAVORITES_UPDATE = 4;
		
		public void onFavoritesEvent(int event, Object cookie);

	}

}
