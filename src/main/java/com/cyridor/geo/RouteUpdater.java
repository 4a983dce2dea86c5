/*
 * Keeps a route between two moving points, and a reverse-geocoded address for each end, up to date
 * while limiting how often geocoding and routing requests are sent. Callers push new positions
 * through updateCoords. Each end's PointTracker compares its target with the positions last used
 * for an address and for a route. A self-reposting checker on the Handler waits until a target has
 * held still past its quiet period before asking the AsyncGeocoder or the RouteService. Replies
 * carry ticket numbers, so only the newest request for each end or route is applied, and
 * subscribed listeners are told of changes through integer event codes.
 */
package com.cyridor.geo;

import android.location.Address;
import android.os.Handler;
import android.util.Log;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.Route;
import com.cyridor.geo.service.RouteService;
import com.cyridor.web.JSONResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteUpdater implements AsyncGeocoder.Listener {
	public static final int STATE_INVALID = 0;
	public static final int STATE_UPDATING = 1;
	public static final int STATE_VALID = 2;

	public static final int ROUTEEVENT_UPDATED = 1;
	public static final int ROUTEEVENT_FROM_ADDRESS_UPDATED = 2;
	public static final int ROUTEEVENT_TO_ADDRESS_UPDATED = 3;
	public static final int ROUTEEVENT_FROM_ADDRESS_GETTING = 4;
	public static final int ROUTEEVENT_TO_ADDRESS_GETTING = 5;

	public JSONResponseListener mRouteResponseHandler = new JSONResponseListener() {

		@Override
		public void handleSuccess(String url, Object passthru, JSONObject jobj) {

			// Tickets differ when a newer route request has been sent since this one, so only the
			// latest request's response ever touches mRoute.
			if (((Integer) passthru).intValue() == mRouteUpdateTicket) {
				try {
					mRouteService.setRoutePoints(jobj, mRoute);

					// The route is marked valid only if neither end has moved beyond the route
					// threshold since the request; otherwise the state stays updating and the
					// checker sends another request.
					if ((mFromTracker.requiresRouteUpdate() == false)
							&& (mToTracker.requiresRouteUpdate() == false))
						mRouteState = STATE_VALID;

					notifyRouteEvent(ROUTEEVENT_UPDATED);
				} catch (JSONException e) {
					Log.i(this.getClass().getName(), "Failed to get route " + e.getMessage());
					mRouteState = STATE_INVALID;
					notifyRouteEvent(ROUTEEVENT_UPDATED);
				} catch (IOException e) {
					Log.i(this.getClass().getName(), "Failed to get route " + e.getMessage());
					mRouteState = STATE_INVALID;
					notifyRouteEvent(ROUTEEVENT_UPDATED);
				}
			}
		}

		@Override
		public int handleFailure(String url, Object passthru, int statusCode) {
			// A failure for the current ticket empties the route so stale distance, duration and
			// points are not shown; the status code is handed back unchanged.
			if (((Integer) passthru).intValue() == mRouteUpdateTicket) {
				mRouteState = STATE_INVALID;
				mRoute.mDistance = 0;
				mRoute.mEstDuration = 0;
				mRoute.mRoutePoints.clear();
				notifyRouteEvent(ROUTEEVENT_UPDATED);
			}
			return statusCode;
		}

	};

	public RouteUpdater(RouteService routeService, AsyncGeocoder geoCoder) {
		// mRoute already exists here because field initializers run before this body; the failure
		// handler relies on this list being non-null when it clears it.
		mRoute.mRoutePoints = new ArrayList<Integer>();
		mRouteService = routeService;
		mGeoCoder = geoCoder;
	}
	public int getRouteState() {
	    return mRouteState;
	}

	public Address getFromAddress() {
		return mFromTracker.mAddress;
	}

	public Address getToAddress() {
		return mToTracker.mAddress;
	}

	public interface RouteUpdateListener {
		public void onRouteUpdateEvent(int event);
	}
	public static final int POINTTYPE_FROM = 0;
	public static final int POINTTYPE_TO = 1;
	Route mRoute = new Route();

	int mRouteUpdateTicket = 0;
	int mRouteState = STATE_INVALID;
	RouteService mRouteService;
	AsyncGeocoder mGeoCoder;
	/**
	 * mTarget is the latest position, while the two reference coordinates are the positions used
	 * by the last address and route requests. Example: with reference and target 30 apart, an
	 * address is needed (over 10) but a route is not (not over 50).
	 */
	class PointTracker {
		PointTracker(RouteUpdater _ru) {
			routeUpdater = _ru;
		}
		final RouteUpdater routeUpdater;
		/**
		 * Quiet periods in milliseconds, added to the current time by stampAddress and stampRoute.
		 */
		long ADDRESS_TIMEBUFFER = 1500;
		long ROUTE_TIMEBUFFER = 3000;

		Address mAddress;
		Coords mAddressReference = new Coords();
		Coords mRouteReference = new Coords();
		/**
		 * Grows by one per address request, so replies carrying an older number fail
		 * isAddressTicketValid.
		 */
		int mAddressTicket = 0;
		Coords mTarget = new Coords();
		Coords mPrevTarget = new Coords();
		long mEarliestAddressUpdate = 0;
		long mEarliestRouteUpdate = 0;

		void setAddress(Address pos) {
			mAddress = pos;
		}

		Integer setAddressReference(Coords coord) {
			mAddressReference = new Coords(coord);
			return ++mAddressTicket;
		}

		void setRouteReference(Coords coord) {
			mRouteReference = new Coords(coord);
		}

		boolean isAddressTicketValid(Integer ticket) {
			return mAddressTicket == ticket.intValue();
		}

		void setTarget(Coords coord) {
			mTarget = new Coords(coord);
		}

		/**
		 * Restarts the quiet periods only when the target has changed since the last stamp.
		 * Storing the target as mPrevTarget lets the canUpdate checks pass until setTarget
		 * replaces it with a new object.
		 */
		void stamp() {
			if (!mTarget.equalTo(mPrevTarget)) {
				stampAddress();
				stampRoute();
			}
			mPrevTarget = mTarget;

		}

		void stampAddress() {
			if (requiresAddressUpdate()) {
				mEarliestAddressUpdate = System.currentTimeMillis() + ADDRESS_TIMEBUFFER;
			}
		}

		void stampRoute() {
			if (requiresRouteUpdate()) {
				mEarliestRouteUpdate = System.currentTimeMillis() + ROUTE_TIMEBUFFER;
			}
		}

		/**
		 * Example: a stamp at time t gives an earliest time of t+1500, so the first check after
		 * that may send, but only if no new target arrived meanwhile.
		 */
		boolean canUpdateAddress(long timeNow) {
			return (timeNow > mEarliestAddressUpdate) && (mTarget.equalTo(mPrevTarget));
		}

		boolean canUpdateRoute(long timeNow) {
			return (timeNow > mEarliestRouteUpdate) && (mTarget.equalTo(mPrevTarget));
		}

		boolean requiresUpdate() {
			return (requiresAddressUpdate() || requiresRouteUpdate());
		}

		boolean requiresAddressUpdate() {
			return Geo.getDistance(mAddressReference, mTarget) > 10;
		}

		boolean requiresRouteUpdate() {
			return Geo.getDistance(mRouteReference, mTarget) > 50;
		}
	};

	PointTracker mFromTracker = new PointTracker(this);
	PointTracker mToTracker = new PointTracker(this);
	Handler mHandler = new Handler();
	boolean mRunningTimmer = false;

	/**
	 * Runs 333 ms after runTimer posts it. Clearing the flag first lets the runTimer call at the
	 * end post the next check while either end still needs work.
	 */
	Runnable mChecker = new Runnable() {
		@Override
		public void run() {
			mRunningTimmer = false;
			long timeNow = System.currentTimeMillis();
			if (mFromTracker.requiresAddressUpdate()) {
				notifyRouteEvent(ROUTEEVENT_FROM_ADDRESS_GETTING);
				if (mFromTracker.canUpdateAddress(timeNow)) {
					Log.i(getClass().getName(), "geocode - from");

					mGeoCoder.asyncFromLocation(
							mFromTracker.mTarget,
							RouteUpdater.this,
							new Integer[] { mFromTracker.setAddressReference(mFromTracker.mTarget),
									RouteUpdater.POINTTYPE_FROM });
					// Pushes the quiet period forward after a request is sent, so it is not
					// repeated on the very next check.
					mFromTracker.stampAddress();
				}
			}

			if (mToTracker.requiresAddressUpdate()) {
				notifyRouteEvent(ROUTEEVENT_TO_ADDRESS_GETTING);
				if (mToTracker.canUpdateAddress(timeNow)) {
					Log.i(getClass().getName(), "geocode - to");
					mGeoCoder.asyncFromLocation(
							mToTracker.mTarget,
							RouteUpdater.this,
							new Integer[] { mToTracker.setAddressReference(mToTracker.mTarget),
									RouteUpdater.POINTTYPE_TO });
					mToTracker.stampAddress();
				}
			}

			if (mFromTracker.requiresRouteUpdate() || mToTracker.requiresRouteUpdate()) {
				// Announces the updating state only on the transition, not on every tick.
				if (mRouteState != STATE_UPDATING) {
				    mRouteState = STATE_UPDATING;
					notifyRouteEvent(ROUTEEVENT_UPDATED);
				}

				if (mFromTracker.canUpdateRoute(timeNow) && mToTracker.canUpdateRoute(timeNow)) {
					// References move to the targets even when a target is invalid, so an invalid
					// pair is reported once rather than on every tick.
					mFromTracker.setRouteReference(mFromTracker.mTarget);
					mToTracker.setRouteReference(mToTracker.mTarget);
					if (mFromTracker.mTarget.isValid() && mToTracker.mTarget.isValid()) {
						Log.i(getClass().getName(), "updating route");
						mRouteUpdateTicket = mRouteUpdateTicket + 1;
						mRouteService.getRoute(
								mFromTracker.mTarget,
								mToTracker.mTarget,
								mRouteResponseHandler,
								new Integer(mRouteUpdateTicket));
						mFromTracker.stampRoute();
					} else {
						mRouteState = STATE_INVALID;
						notifyRouteEvent(ROUTEEVENT_UPDATED);
					}
				}
			}

			if (mFromTracker.requiresUpdate() || mToTracker.requiresUpdate())
				runTimer();
		}
	};

	/**
	 * The flag keeps at most one checker pending. Example: a target that moves more than 50 at
	 * time 0 and then stays put has its address sent at the first check after 1500 ms and its
	 * route at the first check after 3000 ms.
	 */
	final void runTimer() {
		if (mRunningTimmer == false) {
			mRunningTimmer = true;
			mFromTracker.stamp();
			mToTracker.stamp();
			mHandler.postDelayed(mChecker, 333);
		}
	}

	public void updateCoords(Coords from, Coords to) {

		mFromTracker.setTarget(from);
		mToTracker.setTarget(to);

		// The route shares the trackers' target objects, which setTarget replaces on every call.
		mRoute.mFrom = mFromTracker.mTarget;
		mRoute.mTo = mToTracker.mTarget;
		if (mFromTracker.requiresUpdate() || mToTracker.requiresUpdate())
			runTimer();
	}

	ArrayList<RouteUpdateListener> mListeners = new ArrayList<RouteUpdateListener>();

	/**
	 * A listener already subscribed is not added twice.
	 */
	public void subscribe(RouteUpdateListener listener) {
		if (mListeners.contains(listener) == false) {
			mListeners.add(listener);
		}
	}

	public void unsubscribe(RouteUpdateListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Listeners are called synchronously, in subscription order.
	 */
	final void notifyRouteEvent(int event) {
		for (RouteUpdateListener listener : mListeners) {
			listener.onRouteUpdateEvent(event);
		}
	}

	public Route getRoute() {
		return mRoute;
	}

	@Override
	public void onAddressFromLocation(Address address, Coords coord, Object passthru) {
		Integer ticket = ((Integer[]) passthru)[0];
		int whichPoint = ((Integer[]) passthru)[1].intValue();

		PointTracker tracker = null;
		// Any point type other than POINTTYPE_FROM selects the destination tracker.
		if (whichPoint == POINTTYPE_FROM) {
			tracker = mFromTracker;
		} else
			tracker = mToTracker;

		// A reply for an older ticket is dropped, so a slow geocode cannot overwrite a newer
		// address.
		if (tracker.isAddressTicketValid(ticket)) {
			tracker.setAddress(address);
			notifyRouteEvent(whichPoint == POINTTYPE_FROM ? ROUTEEVENT_FROM_ADDRESS_UPDATED
					: ROUTEEVENT_TO_ADDRESS_UPDATED);
			if (whichPoint == POINTTYPE_FROM) {
				mRoute.mFromText = Geo.stringifyLocalAddress(address, ", ");
			} else
				mRoute.mToText = Geo.stringifyLocalAddress(address, ", ");
		}

	}

	/**
	 * Lookups by name are not handled, so this callback does nothing.
	 */
	@Override
	public void onAddressFromLocationName(
			List<Address> address,
			String name,
			Object passthru) {

	}

}
