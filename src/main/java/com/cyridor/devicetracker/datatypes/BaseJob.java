/*
 * Models a job as a few fixed fields plus optional parts (state, state times, client, account, and
 * the extra and route that subclasses supply), read from and written to org.json objects. fromJSON
 * fills only the parts whose sub-objects are present, and toJSON writes the optional parts only
 * when they are non-null, so a partly loaded job stays partial after a round trip. Status is a bit
 * field in State.mStatus, changed through setStatus and tested with isFlagSet, while the state is
 * a small enumerated code. Vehicle rejects live in the Account part, so the reject methods need
 * mAccount set first.
 */
package com.cyridor.devicetracker.datatypes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJob {
	// Primary cols
	public long mId;
	public int mCompanyId;
	public long mScheduledWhen;
	/**
	 * fromJSON does not read this field, so it keeps whatever value the constructor or caller gave
	 * it.
	 */
	public long mCreated;
	// JSON tags
	public static final String JS_ID = "id";
	public static final String JS_JOBNUMBER = "jcn";
	public static final String JS_COMPANYID = "company_id";
	public static final String JS_WHEN = "when";
	public static final String JS_CREATED = "filed";

	// Status codes
	public static final int STATUS_OPEN = (1 << 16);
	public static final int STATUS_NOSHOW = (1 << 17);


	public static final int STATUS_VEHICLE_UNREACHABLE = (1 << 9);
	public static final int STATUS_PENDING_VERIFY = (1 << 4);
	public static final int STATUS_PENDING_VEHICLE_VERIFY = (1 << 5);
	public static final int STATUS_BROADCASTED = (1 << 7);
	public static final int STATUS_BROADCASTING = (1 << 6);
	public static final int STATUS_NO_AUTOASSIGN = (1 << 8);
	public static final int STATUS_PRIO_BLOCKED = (1 << 10);
	public static final int STATUS_SHORT_TRIP = (1 << 12);
	public static final int STATUS_CANCELED = (1 << 18);
	public static final int STATUS_TIMEOUT = (1 << 20);

	public static final int STATUS_CLIENTCANCEL = (1 << 19);
	public static final int STATUS_VEHICLE_OFFERED = (1 << 11);
	public static final int STATUS_CASHED_IN = (1 << 13);


	// Job source
	public static final int SOURCE_NONE = 0x00;
	public static final int SOURCE_DISPATCH = 0x01;
	public static final int SOURCE_STREET = 0x02;
	
	public static final int SOURCE_WEB = 0x11;
	public static final int SOURCE_MOBILE = 0x12;
	public static final int SOURCE_RECEPTION = 0x13;
	public static final int SOURCE_IVR = 0x14;
	public static final int SOURCE_EXPRESS = 0x15;

	public static final int SOURCE_API = 0x63;

	// Job  states
	public static final int STATE_INACTIVE = 0x00;
	public static final int STATE_CALLOUT = 0x01;
	public static final int STATE_WAITING = 0x02;
	public static final int STATE_POB = 0x03;
	public static final int STATE_DELIVERED = 0x04;
	public static final int STATE_INVALID = -1;



	/**
	 * Each part is null until fromJSON, update or a constructor supplies it; isOpen, setStatus,
	 * isFlagSet and sanitiseStatus dereference mState, and the reject methods dereference
	 * mAccount, without a null check.
	 */
	public State mState = null;
	public StateTimes mStateTimes = null;
	public ClientInfo mClient = null;
	public Account mAccount = null;

	public BaseJob() {

	}

	/**
	 * fromJSON is protected and may be overridden, and it runs here before a subclass's own field
	 * initializers. It throws JSONException when company_id or another required key is missing.
	 */
	public BaseJob(JSONObject json) throws JSONException {
		fromJSON(json);
		
	}

	/**
	 * A subclass may return null; toJSON then leaves out the extra part, but isComplete reports
	 * false.
	 */
	public abstract Extra getExtra();

	public boolean isOpen() {
		return (mState.mStatus & STATUS_OPEN) == STATUS_OPEN;
	}

	public boolean isComplete() {
		// The base getRoute always returns null, so this is false unless a subclass overrides
		// getRoute. The account part is not required.
		return mState != null && mStateTimes != null && mClient != null && this.getExtra() != null && getRoute() != null;
	}

	public boolean isActive() {
		// A job is active when the OPEN bit is set and the state is neither INACTIVE nor
		// DELIVERED. For example, OPEN with STATE_CALLOUT (1) gives true, OPEN with
		// STATE_DELIVERED (4) gives false, and a null mState gives false.
		return mState != null && ((mState.mStatus & STATUS_OPEN) == STATUS_OPEN) && (mState.mState != BaseJob.STATE_INACTIVE && mState.mState != BaseJob.STATE_DELIVERED);

	}

	public void setStatus(int s, int mask) {
		// Only the bits in mask change. For example, status 0x10040 (OPEN|BROADCASTING) with
		// setStatus(0, STATUS_BROADCASTING) clears bit 6 and leaves 0x10000.
		mState.mStatus &= (~mask);
		mState.mStatus |= (s & mask);

		// Runs after every masked change, so the status cannot be left with NOSHOW or CANCELED on
		// an open job.
		sanitiseStatus();
	}

	public boolean isFlagSet(int s) {
		// Every bit of s must be set, so a combined mask needs all of its bits, and isFlagSet(0)
		// is always true.
		return ((mState.mStatus & s) == s);
	}

	public void sanitiseStatus() {
		int valid_status_mask = 0;
		// While OPEN is set, NOSHOW and CANCELED are cleared. For example, OPEN|CANCELED becomes
		// OPEN. Writes made straight to mState.mStatus, as in fromJSON, skip this step.
		if(this.isOpen()) {
			valid_status_mask |= STATUS_NOSHOW | STATUS_CANCELED;
		}

		// Unset invalid
		mState.mStatus &=~(valid_status_mask);
	
	}

	/**
	 * Rejects
	 */
	public void addVehicleReject(int vhid, byte r) {
		// The reject list is created lazily here, but mAccount itself must already exist.
		if (mAccount.mRejects == null) {
			mAccount.mRejects = new ArrayList<JobReject>();
		}

		// There is at most one entry per vehicle id, so a repeat reject overwrites the reason and
		// keeps the entry's place in the list.
		for (JobReject jr : mAccount.mRejects) {
			if (jr.mVehicleId == vhid) {
				jr.mReason = r;
				return;
			}
		}

		JobReject jr = new JobReject(vhid, r);
		mAccount.mRejects.add(jr);
	}

	/**
	 * Linear scan of the account's list. It returns NOT_REJECTED (0) when there is no list or no
	 * entry, so a reject stored with reason 0 reads as not rejected.
	 */
	public byte getVehicleRejectReason(int vhid) {
		if (mAccount.mRejects != null) {
			for (JobReject jr : mAccount.mRejects) {
				if (jr.mVehicleId == vhid) {
					return jr.mReason;
				}
			}
		}
		return JobReject.NOT_REJECTED;
	}

	public boolean isVehicleRejected(int vhid) {
		return getVehicleRejectReason(vhid) != JobReject.NOT_REJECTED;
	}

	public int getRejectCount() {
		// This counts distinct vehicles, because addVehicleReject updates an existing entry rather
		// than appending a second one.
		return mAccount.mRejects != null ? mAccount.mRejects.size() : 0;
	}

	/**
	 * State, StateTimes and ClientInfo are shared by reference with base, so changing one through
	 * either job affects both. mAccount is not copied and stays null.
	 */
	public BaseJob(BaseJob base) {
		mId = base.mId;
		mCompanyId = base.mCompanyId;
		mScheduledWhen = base.mScheduledWhen;
		mCreated = base.mCreated;
		mState = base.mState;
		mStateTimes = base.mStateTimes;
		mClient = base.mClient;
	}

	/**
	 * Merges a newer job into this one. mScheduledWhen is always taken, even when it is 0. The
	 * other parts are replaced only when the incoming one is non-null, and state times only when
	 * their start time is nonzero. mId, mCompanyId and mCreated are kept.
	 */
	final public void update(BaseJob job) {
		mScheduledWhen = job.mScheduledWhen;
		mState = job.mState != null ? job.mState : mState;
		mStateTimes = job.mStateTimes != null && job.mStateTimes.mTimeStarted != 0 ? job.mStateTimes : mStateTimes;
		mClient = job.mClient != null ? job.mClient : mClient;
		mAccount = job.mAccount != null ? job.mAccount : mAccount;
	}

	// Categories
	public static final int CAT_BASE = (1 << 0);
	public static final int CAT_STATE = (1 << 1);
	public static final int CAT_STATETIMES = (1 << 2);
	public static final int CAT_CLIENT = (1 << 3);
	public static final int CAT_ROUTE = (1 << 4);
	public static final int CAT_EXTRA = (1 << 5);
	public static final int CAT_ROUTE_POINTS = (1 << 6);
	public static final int CAT_ACCOUNT = (1 << 7);

	public static final int CAT_ALL = 0xFF;

	// Json tags
	public static final String JS_STATETIMES = "stimes";
	public static final String JS_STATE = "state";
	public static final String JS_CLIENT = "client";
	public static final String JS_ROUTE = "route";
	public static final String JS_EXTRA = "extra";
	public static final String JS_ACCOUNT = "account";
	public static final String JS_TIMESTAMP = "timestamp";
	public static final String JS_TIMESTAMPS = "timestamps";

	/**
	 * A part whose key is absent keeps its previous value, so calling this on an existing job does
	 * not clear it. The id defaults to 0, company_id is required, and when is read with no unit
	 * scaling.
	 */
	protected void fromJSON(JSONObject json) throws JSONException {
		mId = json.optLong(JS_ID,0);
		mCompanyId = json.getInt(JS_COMPANYID);
		mScheduledWhen = json.optLong(JS_WHEN);

		JSONObject jo = json.optJSONObject(JS_CLIENT);
		if (jo != null) {
			mClient = new ClientInfo();
			mClient.fromJSON(jo);
		}

		jo = json.optJSONObject(JS_STATE);
		if (jo != null) {
			mState = new State();
			// vehicle is required inside the state object. status defaults to OPEN and state to 0
			// (INACTIVE), the same defaults the State constructor uses.
			mState.mAssignedVehicle = jo.getInt(State.JS_ASSIGNEDVEHICLE);
			mState.mStatus = jo.optInt(State.JS_STATUS,STATUS_OPEN);
			mState.mState = jo.optInt(State.JS_STATE,0);
		}
		
		jo = json.optJSONObject(JS_ACCOUNT);
		if (jo != null) {
			mAccount = new Account();
			mAccount.fromJSON(jo);
		}

		jo = json.optJSONObject(JS_STATETIMES);
		if (jo != null) {
			mStateTimes = new StateTimes();
			// All five keys are required. Values arrive in seconds and are kept in milliseconds;
			// for example, 90 becomes 90000.
			mStateTimes.mTimeStarted = jo.getLong(StateTimes.JS_STARTED) * 1000;
			mStateTimes.mTimeArrived = jo.getLong(StateTimes.JS_ARRIVED) * 1000;
			mStateTimes.mTimePickedUp = jo.getLong(StateTimes.JS_PICKUP) * 1000;
			mStateTimes.mTimeDropOff = jo.getLong(StateTimes.JS_DROPOFF) * 1000;
			mStateTimes.mClosed = jo.getLong(StateTimes.JS_CLOSED) * 1000;
		}
	

	}

	
	/**
	 * Subclasses override this to have a route written by toJSON and counted by isComplete.
	 */
	public Route getRoute() {
		return null;
	}


	/**
	 * id, company_id, when and filed are always written, and each optional part only when present.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JS_ID, mId);
		json.put(JS_COMPANYID, mCompanyId);
		json.put(JS_WHEN, mScheduledWhen);
		json.put(JS_CREATED, mCreated);
		if (mClient != null) {
			json.put(JS_CLIENT,mClient.toJSON());
		}
		if(getExtra() != null) {
			json.put(JS_EXTRA,getExtra().toJSON());
		}
		if(mAccount != null) {
			json.put(JS_ACCOUNT,mAccount.toJSON());
		}
		
		if (mState != null) {
			JSONObject jo = new JSONObject();
			jo.put(State.JS_STATUS, mState.mStatus);
			jo.put(State.JS_STATE, mState.mState);
			jo.put(State.JS_ASSIGNEDVEHICLE, mState.mAssignedVehicle);
			json.put(JS_STATE, jo);
		}

		if (mStateTimes != null) {
			JSONObject jo = new JSONObject();
			// Integer division drops sub-second parts, so 1999 ms is written as 1.
			jo.put(StateTimes.JS_STARTED, mStateTimes.mTimeStarted / 1000);
			jo.put(StateTimes.JS_ARRIVED, mStateTimes.mTimeArrived / 1000);
			jo.put(StateTimes.JS_PICKUP, mStateTimes.mTimePickedUp / 1000);
			jo.put(StateTimes.JS_DROPOFF, mStateTimes.mTimeDropOff / 1000);
			jo.put(StateTimes.JS_CLOSED, mStateTimes.mClosed / 1000);
			json.put(BaseJob.JS_STATETIMES, jo);

		}
		
		Route r = getRoute();
		if(r != null) {
			json.put(JS_ROUTE, r.toJSON());
		}

		return json;
	}

	/**
	 * Holds account-related job details, including the vehicle reject list that the job's reject
	 * methods use.
	 */
	public static class Account {
		/* Account related job info */
		public static final String JS_SOURCE = "src";
		public static final String JS_CREATOR = "creator";
		public static final String JS_ESTIMATEDWHEN = "ewhen";
		public static final String JS_ASSIGNWHEN = "awhen";
		public static final String JS_ACCEPTWHEN = "vawhen";
		public static final String JS_ASSIGN_ROUNDS ="asgn_rnds";
		
		public static final String JS_DRIVER = "driver"; // Assigned driver
		public static final String JS_PAYMENTTYPE = "payt";
		public static final String JS_REJECTS = "rjs";
		public static final String JS_REJECTCOUNT = "rjc";
		public static final String JS_DISCOUNT = "disc";
		public static final String JS_RESERVED_VID = "rvid";
		public static final String JS_PRICEPAID = "ppaid";
		public static final String JS_RECURRENCE_ID= "recid";
		public static final String JS_PRIO = "prio";

		public static final String JS_TARIFFCAT = "tcat";
		public static final String JS_ACCOUNT_ID = "acid";

		public static final String JS_ROUNDTRIP_START = "rts";
		public static final String JS_ROUNDTRIP_END = "rte";
		
		public int mSource;
		public int mCreator;

		public long mAssignWhen;
		public long mAcceptWhen;
		public long mEstimatedWhen;
		public long mAssignedDriver; // Assigned driver
		
		public long mRoundtripStart;
		public long mRoundtripEnd;

		public int mTariffCat;
		public int mReservedVehicleId;
		public int mAccountId;
		public float mPricePaid;
		public int mPaymentType;
		public ArrayList<JobReject> mRejects;
		
		public int mRecurrenceId;
		public Discounts mDiscount;
		
		public int mPrio;
		
		public int mAssignRounds;
		
		/**
		 * Every number starts at 0, and the reject list and discount start null.
		 */
		public Account() {
			mSource = 0;
			mCreator = 0;
			mAssignWhen = 0;
			mAcceptWhen = 0;
			mEstimatedWhen = 0;
			mAssignedDriver = 0;
			
			mRoundtripStart = 0;
			mRoundtripEnd = 0;

			mTariffCat = 0;
			mReservedVehicleId = 0;
			mAccountId = 0;
			mPricePaid = 0;
			mPaymentType = 0;
			mRejects = null;
			
			mRecurrenceId = 0;
			mDiscount = null;
			
			mPrio = 0;
			
			mAssignRounds = 0;
			
		}
		
	/**
	 * Core fields are always written. Recurrence id, accept time, reject count and discount are
	 * written only when set. The reject list itself and the roundtrip times go through
	 * detailsToJSON instead. Only the estimated time is turned into seconds; the assign and accept
	 * times are written as held, matching how fromJSON reads them.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JS_SOURCE, mSource);
		
		json.put(JS_DRIVER, mAssignedDriver);
		
		json.put(JS_CREATOR, (long)mCreator);
		json.put(JS_ASSIGNWHEN, mAssignWhen);
		json.put(JS_ASSIGN_ROUNDS, mAssignRounds);
		json.put(JS_PRICEPAID, mPricePaid);
		json.put(JS_PAYMENTTYPE, mPaymentType);
		json.put(JS_TARIFFCAT, mTariffCat);
		json.put(JS_ESTIMATEDWHEN, mEstimatedWhen/1000);
		json.put(JS_RESERVED_VID, mReservedVehicleId);
		json.put(JS_ACCOUNT_ID, mAccountId);
		json.put(JS_PRIO, mPrio);
		
		if(mRecurrenceId != 0) {
			json.put(JS_RECURRENCE_ID, mRecurrenceId);
		}
		if(mAcceptWhen != 0) {
			json.put(JS_ACCEPTWHEN,mAcceptWhen);
		}
		
		if(mRejects != null && mRejects.size()>0) {
			json.put(JS_REJECTCOUNT,mRejects.size());
		}
		
		if(mDiscount != null && mDiscount.hasDiscount()) {
			json.put(JS_DISCOUNT,mDiscount.toJSON());
		}
		
		return json;
	}

		/*
		* Adds the more verbose data (rejects, roundtrip times) to the given json object
		* */
		public void detailsToJSON(JSONObject json) throws JSONException {
			// Each reject becomes a two-element array of vehicle id and reason. The roundtrip
			// times are always written, in seconds, and are 0 when unset.
			if(mRejects != null && mRejects.size() >0) {
				JSONArray jsrejects = new JSONArray();
				for(JobReject jr: mRejects) {
					jsrejects.put(jr.toJSONArray());
				}
				json.put(JS_REJECTS,jsrejects);
			}

			json.put(JS_ROUNDTRIP_START, mRoundtripStart / 1000);
			json.put(JS_ROUNDTRIP_END, mRoundtripEnd / 1000);
		}
		
		/**
		 * Missing keys default to 0. ewhen is scaled from seconds, so 5 becomes 5000 ms. The
		 * discount is replaced only when present, and neither the reject list nor the roundtrip
		 * times are read here.
		 */
		final void fromJSON(JSONObject json) {
			mSource = json.optInt(JS_SOURCE);
			mEstimatedWhen = 1000l*json.optLong(JS_ESTIMATEDWHEN);
			mAssignWhen = json.optLong(JS_ASSIGNWHEN,0);
			mAssignRounds = json.optInt(JS_ASSIGN_ROUNDS,0);
			mAssignedDriver = json.optLong(JS_DRIVER,0);
			mAcceptWhen = json.optLong(JS_ACCEPTWHEN,0);
			mCreator = json.optInt(JS_CREATOR,0);
			mPricePaid = (float)(json.optDouble(JS_PRICEPAID,0));
			mPaymentType = json.optInt(JS_PAYMENTTYPE);
			mTariffCat = json.optInt(JS_TARIFFCAT);
			mReservedVehicleId = json.optInt(JS_RESERVED_VID);
			mAccountId = json.optInt(JS_ACCOUNT_ID);
			mRecurrenceId = json.optInt(JS_RECURRENCE_ID);
			mPrio = json.optInt(JS_PRIO,0);
			
			JSONObject jd = json.optJSONObject(JS_DISCOUNT);
			if(jd != null) {
				mDiscount = new Discounts(jd);
			}
		}

		public int rejectsCount() {
			return mRejects != null ? mRejects.size() : 0;
		}

	}

	/**
	 * When absent, name and phone default to empty strings, while account stays null and is then
	 * left out by toJSON.
	 */
	public static class ClientInfo {
		public long mClientId;
		public String mClientName;
		public String mClientPhone;
		public String mAccount = null;
		
		public static final String JS_ID = "id";
		public static final String JS_NAME = "name";
		public static final String JS_ACCOUNT = "account";
		public static final String JS_PHONE = "phone";
		
		public void fromJSON(JSONObject json) {
		
			mClientId = json.optLong(JS_ID,0);
			mClientName = json.optString(JS_NAME,"");
			mClientPhone = json.optString(JS_PHONE,"");
			mAccount = json.optString(JS_ACCOUNT,null);

		}

		public JSONObject toJSON() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(JS_ID, mClientId);
			json.put(JS_NAME, mClientName);
			json.put(JS_PHONE, mClientPhone);
			if(mAccount != null) {
				json.put(JS_ACCOUNT,mAccount);
			}

			return json;
		}
	}

	/**
	 * Tags are kept two ways: mTags as a string and _jsonTags as a parsed object that getJsonTags
	 * builds from mTags on first use.
	 */
	public static class Extra {
		public static final String JS_INFO = "info";
		public static final String JS_GARAGE_ID = "grg";
		public static final String JS_TAGS = "tags";
		public static final String JS_FARE = "fare";
		public static final String JS_CLIENTS = "clients";
		public static final String JS_ACCOUNT_EXTRA = "acc_extra";
		public static final String JS_PAYWHEN = "payw";
		public static final String JS_PROVIDER_ID = "pidx";
		public static final String JS_VEHICLE_TYPE = "vtype";
		
		
		public String mInfo;
		
		protected String mTags;

		public int mPayWhen;

		public int mGarageId;
		public int mVehicleType;
		public int mProviderIdx;
		
		public Extra() {
			mInfo = "";
			mTags = "{}";
			mPayWhen = 0;
			mGarageId = 0;
			mVehicleType=0;
			mProviderIdx=0;
			
		}

		/**
		 * These accessors force the tags to be parsed and return null when the named tag is
		 * missing.
		 */
		public JSONObject getJsonClientAccountExtra() {
			return getJsonTags().optJSONObject(JS_ACCOUNT_EXTRA);
		}

		public JSONObject getJsonFare() {
			return getJsonTags().optJSONObject(JS_FARE);
		}

		public JSONArray getJsonClientInfos() {
			return getJsonTags().optJSONArray(JS_CLIENTS);
		}

		/**
		 * putOpt does nothing when js is null, so passing null leaves any existing client list in
		 * place.
		 */
		public void setJsonClientInfos(JSONArray js) {
			try {
				getJsonTags().putOpt(JS_CLIENTS, js);
			} catch (JSONException e) {
			}
		}

		/**
		 * Once this is set, getJsonTags no longer looks at mTags, so edits made through the
		 * returned object are not reflected in mTags.
		 */
		protected JSONObject _jsonTags = null;

		/**
		 * Garage id and provider index found inside the tags take priority over the top-level
		 * values. For example, a top-level grg of 3 and a tags grg of 7 give 7.
		 */
		public void fromJSON(JSONObject json) {
			mInfo = json.optString(JS_INFO,"");
			_jsonTags = json.optJSONObject(JS_TAGS);
			mTags = _jsonTags != null ? _jsonTags.toString() : "{}";
			mPayWhen = json.optInt(JS_PAYWHEN,0);
			mGarageId = json.optInt(JS_GARAGE_ID,0);
			mProviderIdx = json.optInt(JS_PROVIDER_ID,0);
			mVehicleType = json.optInt(JS_VEHICLE_TYPE,0);
			
			if(_jsonTags != null) {
				mGarageId = _jsonTags.optInt(JS_GARAGE_ID,mGarageId);
				mProviderIdx = _jsonTags.optInt(JS_PROVIDER_ID,mProviderIdx);
			}
		}

		/**
		 * Garage id and provider index are again taken from the tags when present, falling back to
		 * the fields. Pay-when is written only when it is nonzero.
		 */
		public JSONObject toJSON() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(JS_INFO, mInfo);
			json.put(JS_VEHICLE_TYPE, mVehicleType);
			JSONObject jt = getJsonTags();
			json.put(JS_TAGS, jt);
			
			if(mPayWhen != 0) {
				json.put(JS_PAYWHEN, mPayWhen);
			}
			json.put(JS_GARAGE_ID, jt.optInt(JS_GARAGE_ID,mGarageId));
			json.put(JS_PROVIDER_ID,jt.optInt(JS_PROVIDER_ID,mProviderIdx));


			return json;
		}

		/**
		 * Never returns null: a null mTags or a string that fails to parse yields a new empty
		 * object, and that object is cached.
		 */
		public synchronized JSONObject getJsonTags() {
			if (_jsonTags == null) {
				if (mTags != null) {
					try {
						_jsonTags = new JSONObject(mTags);
					} catch (JSONException e) {
					}
				}
				// If String is null or failed parse, create new
				if (_jsonTags == null) {
					_jsonTags = new JSONObject();
				}
			}
			return _jsonTags;
		}

		/**
		 * Setting null makes the next getJsonTags parse mTags again.
		 */
		public synchronized void setJsonTags(JSONObject jo) {
			_jsonTags = jo;
		}
	}

	public static class JobReject {
		/**
		 * NOT_REJECTED is also the value that getVehicleRejectReason returns for a vehicle with no
		 * entry.
		 */
		public static final byte NOT_REJECTED = 0;
		public static final byte REASON_DECLINED = 1;
		public static final byte REASON_TIMEOUT = 2;
		public static final byte REASON_REJECTED = 3;
		public static final byte REASON_NOTREACHABLE = 4;

		public int mVehicleId;
		public byte mReason;

		public JobReject(int vhid, byte r) {
			mVehicleId = vhid;
			mReason = r;
		}
		
		
		/**
		 * The order is fixed: vehicle id first, then reason.
		 */
		final JSONArray toJSONArray() {
			JSONArray json = new JSONArray();
			json.put(mVehicleId);
			json.put(mReason);
			return json;
		}
	}

	public static class State {
		public int mState;
		public int mStatus;
		public int mAssignedVehicle;
		
		public static final String JS_STATUS = "status";
		public static final String JS_STATE = "state";
		public static final String JS_ASSIGNEDVEHICLE = "vehicle";
		
		public State() {
			mStatus = BaseJob.STATUS_OPEN;
			mState = BaseJob.STATE_INACTIVE;
			mAssignedVehicle = 0;
		}
		
		
		/**
		 * Compares all three fields; a null argument throws NullPointerException.
		 */
		public boolean equalTo(State otherstate) {
			return (mStatus == otherstate.mStatus && mState == otherstate.mState && 
					mAssignedVehicle == otherstate.mAssignedVehicle);
		}
		
		/**
		 * Returns an independent object, unlike the BaseJob copy constructor, which shares its
		 * State.
		 */
		public State copy() {
			State js = new State();
			js.mStatus = mStatus;
			js.mState = mState;
			js.mAssignedVehicle = mAssignedVehicle;
			
			return js;
		}
	}

	public static class StateTimes {
		/* Job state times in ms */
		public long mTimeStarted;
		public long mTimeArrived;
		public long mTimePickedUp;
		public long mTimeDropOff;
		
		public long mClosed;


		public static final String JS_STARTED = "start";
		public static final String JS_ARRIVED = "arv";
		public static final String JS_PICKUP = "pob";
		public static final String JS_DROPOFF = "drp";
		public static final String JS_CLOSED = "clo";

		 public StateTimes() {
			 mTimeStarted = 0;
			 mTimeArrived = 0;
			 mTimePickedUp = 0;
			 mTimeDropOff = 0;
			 mClosed = 0;
		}

	}


}
