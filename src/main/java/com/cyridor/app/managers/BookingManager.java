/*
 * Keeps the draft of one taxi booking and tells every registered listener which part changed
 * through notifyEvent. The draft covers pickup and destination, time and its mode, vehicle type
 * and counts, chosen company and provider, voucher, e-ticket code and payment notes. Changing a
 * ride point passes both coordinates to the RouteUpdater, whose callback may re-query providers;
 * provider-list and vehicle-type callbacks re-resolve the selected provider. Selecting a new
 * provider id cascades into a payment-method refresh and clears the voucher and e-ticket code.
 * validatePaymentInfo sends payment instructions to the booker service for the selected provider's
 * dispatch id and reports the result through a callback.
 */
package com.cyridor.app.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.dialog.HailWaitForDriverResponseDialog;
import com.cyridor.app.payment.gateway.GatewayId;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.job.extra.ClientPaymentInfo;
import com.cyridor.common.data.payment.instruction.ETicketPayData;
import com.cyridor.common.data.payment.instruction.PaymentInstruction;
import com.cyridor.common.data.payment.instruction.verify.ETicketVerification;
import com.cyridor.common.data.payment.instruction.verify.PayDataVerification;
import com.cyridor.common.data.payment.instruction.verify.PayDataVerifyList;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.datatypes.PaymentHelper;
import com.cyridor.datatypes.ridepoint.Location;
import com.cyridor.datatypes.ridepoint.RidePoint;
import com.cyridor.devicetracker.datatypes.BaseAccount;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.SharedRideExtras;
import com.cyridor.geo.AsyncGeocoder;
import com.cyridor.geo.RouteUpdater;
import com.cyridor.geo.RouteUpdater.RouteUpdateListener;
import com.cyridor.geo.service.GoogleAPIRouteService;
import com.cyridor.passenger.app.map.live.VehicleItem;
import com.cyridor.services.BookerService;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.NetErrorHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingManager implements
		ClientSessionManager.ClientSessionListener,
		PaymentMethodManager.PaymentMethodListener,
		ProviderManager$ProviderListener,
		ProviderManager$VehicleTypesListener,
		RouteUpdateListener {

	private CyriDorAppBase mApp;
	private Context mContext;
	/**
	 * Registered listeners, guarded by synchronizing on the list itself; add, remove and notify
	 * all take that lock.
	 */
	private ArrayList<BookingManager$BookingManagerListener> mListeners = new ArrayList<BookingManager$BookingManagerListener>();
	private ClientSessionManager mClientSessionManager;
	/**
	 * Shared formatter whose calendar getWhenText swaps for a new one on each call.
	 */
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	private RouteUpdater mRouteUpdater;
	private AsyncGeocoder mGeocoder;
	private BookerService mBookerService;

	@Override
	public void onClientSessionEvent(int type, Object data) {
		// Only session event type 8 rebuilds payment options; every other type is ignored.
		if (type == 8) {
			this.refreshPaymentMethods();
		}
	}

	@Override
	public void onPaymentMethodUpdate(PaymentMethodManager.PaymentMethodUpdate type) {
		// Any payment method update is forwarded as PAYMENT_CHANGED, whatever its type.
		notifyEvent(BookingManager$BookingManagerEvent.PAYMENT_CHANGED);
	}

	public BookingManager(Context context, ClientSessionManager clientSessionManager, NetErrorHandler errorHandler) {
		mContext = context;
		// Requires the application context to be a CyriDorAppBase; otherwise the cast throws
		// ClassCastException.
		mApp = (CyriDorAppBase) mContext.getApplicationContext();


		mGeocoder = new AsyncGeocoder(mContext);

		// The geocoder is created first because the route updater takes it; subscribing makes
		// onRouteUpdateEvent receive route results.
		mRouteUpdater = new RouteUpdater(new GoogleAPIRouteService("https://maps.example", errorHandler), mGeocoder);
		mRouteUpdater.subscribe(this);
		mBookerService = new BookerService(errorHandler);
		mClientSessionManager = clientSessionManager;
		// Registering here routes session events to onClientSessionEvent. Field initializers such
		// as mWhen, which passes this, have already run before this body.
		mClientSessionManager.subscribe(this);
	}

	/**
	 * A null listener is ignored and one already present is not added again, so each listener gets
	 * at most one call per event.
	 */
	public void addListener(BookingManager$BookingManagerListener listener) {
		if (listener != null) {
			synchronized (mListeners) {
				if (!mListeners.contains(listener)) {
					mListeners.add(listener);
				}
			}
		}
	}

	public void removeListener(BookingManager$BookingManagerListener listener) {
		if (listener != null) {
			synchronized (mListeners) {
				mListeners.remove(listener);
			}
		}
	}

	/**
	 * Package-private so TaxiWhenTime can announce time changes; listeners run synchronously, in
	 * registration order, on the caller's thread while the list lock is held.
	 */
	final void notifyEvent(BookingManager$BookingManagerEvent event) {
		synchronized (mListeners) {
			for (BookingManager$BookingManagerListener listener : mListeners) {
				listener.onBookingManagerEvent(event);
			}
		}
	}

	public boolean isLater() {
		return (getWhenMode() == BookingManager$WhenMode.LATER);
	}

	/**
	 * Returns an empty string in NOW mode; in LATER mode formats the stored time as two-digit day,
	 * month, four-digit year and 24-hour hour:minute.
	 */
	public String getWhenText() {
		String when = "";
		if (isLater()) {
			long timeInMillis = getWhen().getTimeInMillis();
			getDateFormat().setCalendar(getWhen().getCalendar());
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timeInMillis);
			when = getDateFormat().format(cal.getTime());
			// Writing the same time back through setTimeInMillis also fires TIME_CHANGED, so
			// building the text notifies listeners.
			getWhen().setTimeInMillis(timeInMillis);
		}

		return when;
	}

	/**
	 * Both ride points live as long as the manager; clear and the setters replace only their
	 * locations, so references from getRidePointFrom/To stay current.
	 */
	private RidePoint mFrom = new RidePoint(0);
	private RidePoint mTo = new RidePoint(1);

	/**
	 * Replaced with a fresh instance by clear and setWhen, so a reference kept from getWhen can go
	 * stale.
	 */
	private BookingManager$TaxiWhenTime mWhen = new BookingManager$TaxiWhenTime(this);
	private BookingManager$WhenMode mWhenMode = BookingManager$WhenMode.NOW;

	private String mFromInfo = "";
	private ProviderManager$ProviderCapacities$ProviderCapSummary mVehicleType = null;
	/**
	 * 0 means no provider; setProviderId(0) is how a selection is dropped.
	 */
	private long mProviderId;
	private long mSharedJobId;
	private String mRidebackId;
	private int mPassengers = 1;
	private int mBags = 0;
	private int mWheelchairs = 0;

	private String mInfo = "";
	private String mFlightNumberFrom;
	private String mFlightNumberTo;
	private String mReference = "";
	private String mProject = "";
	private String mCostCode = "";
	private SharedRideExtras mSharedRideExtras = null;

	private VehicleItem mSelectedVehicle = null;

	/**
	 * -1 in both means no company or vehicle chosen; clear and setSelectedVehicle(null) restore
	 * that pair.
	 */
	private int mCompanyId = -1;
	private long mCompanyPidx = -1L;

	private Voucher mVoucher = null;

	/**
	 * Resets fields directly, so the per-field events do not fire; only VOUCHER_CHANGED from
	 * clearSelectedVoucher and then one ALL_CHANGED at the end.
	 */
	public void clear() {
		mCompanyId = -1;
		mCompanyPidx = -1L;
		mProviderId = 0L;
		mSharedJobId = 0L;
		mRidebackId = null;
		mFrom.setLocation(null);
		mFromInfo = "";
		mTo.setLocation(null);
		// Resetting these makes the next setRidePointFrom/To apply unconditionally.
		fromSet = false;
		toSet = false;
		mWhen = new BookingManager$TaxiWhenTime(this);
		mWhenMode = BookingManager$WhenMode.NOW;
		mVehicleType = null;
		mPassengers = 1;
		mBags = 0;
		mWheelchairs = 0;
		mInfo = "";
		mFlightNumberFrom = null;
		mFlightNumberTo = null;
		// Reference, project and cost code become null here, not the empty strings they start
		// with, so readers must handle both.
		mReference = null;
		mProject = null;
		mCostCode = null;
		mSharedRideExtras = null;
		mSelectedVehicle = null;
		mApp.getPaymentMethodManager().clearSelections();
		clearSelectedVoucher();
		notifyEvent(BookingManager$BookingManagerEvent.ALL_CHANGED);
	}

	public SimpleDateFormat getDateFormat() {
		return mDateFormat;
	}

	/**
	 * A coordinate is passed as null while its point has no location, so the updater always
	 * receives the current pair.
	 */
	public void refreshRoute() {
		Coords fLatLon = null;
		Coords tLatLon = null;
		if (mFrom.getLocation() != null) {
			fLatLon = mFrom.getLocation().getGeoPoint().getCoords();
		}
		if (mTo.getLocation() != null) {
			tLatLon = mTo.getLocation().getGeoPoint().getCoords();
		}
		mRouteUpdater.updateCoords(fLatLon, tLatLon);
	}

	private boolean fromSet = false;
	private boolean toSet = false;

	/**
	 * Applies when the destination was never set, has no location, the new location is null, or it
	 * lies any distance away; setting the same spot again (distance 0) does nothing and fires no
	 * event.
	 */
	public void setRidePointTo(Location locInfo) {
		if (!toSet || mTo.getLocation() == null ||
				(locInfo != null && locInfo.getGeoPoint().distanceTo(mTo.getLocation().getGeoPoint()) > 0) ||
				locInfo == null) {
			mTo.setLocation(locInfo);
			refreshRoute();
			notifyEvent(BookingManager$BookingManagerEvent.ROUTE_TO_CHANGED);
			toSet = true;
		}
	}

	public RidePoint getRidePointTo() {
		return mTo;
	}

	/**
	 * Like setRidePointTo, but a null location is ignored once a pickup location is set; an
	 * applied change also makes the provider manager recompute capacities for the new pickup.
	 */
	public void setRidePointFrom(Location locInfo) {
		if (!fromSet || mFrom.getLocation() == null ||
				(locInfo != null && locInfo.getGeoPoint().distanceTo(mFrom.getLocation().getGeoPoint()) > 0)) {
			mFrom.setLocation(locInfo);
			refreshRoute();
			mApp.getProviderManager().updateProviderCaps();
			notifyEvent(BookingManager$BookingManagerEvent.ROUTE_FROM_CHANGED);
			fromSet = true;
		}
	}

	public RidePoint getRidePointFrom() {
		return mFrom;
	}

	public BookingManager$TaxiWhenTime getWhen() {
		return mWhen;
	}

	/**
	 * Unlike calling setTimeInMillis on the current object, which only fires TIME_CHANGED,
	 * replacing it also re-queries providers for the new time.
	 */
	public void setWhen(BookingManager$TaxiWhenTime when) {
		mWhen = when;
		mApp.getProviderManager().updateProviders();
		notifyEvent(BookingManager$BookingManagerEvent.TIME_CHANGED);
	}

	public BookingManager$WhenMode getWhenMode() {
		return mWhenMode;
	}

	/**
	 * Only records the mode and fires TIME_CHANGED; providers are not re-queried.
	 */
	public void setWhenMode(BookingManager$WhenMode whenMode) {
		mWhenMode = whenMode;

		if (isLater()) {
		}
		notifyEvent(BookingManager$BookingManagerEvent.TIME_CHANGED);
	}

	public int getPassengers() {
		return mPassengers;
	}

	public int getBags() {
		return mBags;
	}

	public String getInfo() {
		return mInfo;
	}

	public void setInfo(String info) {
		mInfo = info;
		notifyEvent(BookingManager$BookingManagerEvent.INFO_CHANGED);
	}

	public String getPickupInfo() {
		return mFromInfo;
	}

	public void setPickupInfo(String fromInfo) {
		mFromInfo = fromInfo;
		notifyEvent(BookingManager$BookingManagerEvent.FROM_INFO_CHANGED);
	}

	public ProviderManager$ProviderCapacities$ProviderCapSummary getVehicleType() {
		return mVehicleType;
	}

	public int getWheelchairs() {
		return mWheelchairs;
	}

	public void setWheelchairs(int wheelchairs) {
		mWheelchairs = wheelchairs;
		notifyEvent(BookingManager$BookingManagerEvent.EXTRA_CHANGED);
	}

	/**
	 * Always stores all four values and notifies, with no change check. The chosen provider drops
	 * to 0 when it is no longer in the provider list or when isVehicleTypeSupported gives a
	 * non-null result for its index; providers are then re-queried.
	 */
	public void setExtras(ProviderManager$ProviderCapacities$ProviderCapSummary vehicleType, int passengers, int bags, int wheelchairs) {

		mVehicleType = vehicleType;
		mPassengers = passengers;
		mBags = bags;
		mWheelchairs = wheelchairs;

		ProviderManager$ProviderListItem pli = mApp.getProviderManager().getProviderItemById(mProviderId);
		if (pli == null
				|| mApp.getProviderManager().getProviderCapacities().isVehicleTypeSupported(pli.mProvider.mIdx) != null) {
			setProviderId(0);
		}
		mApp.getProviderManager().updateProviders();
		notifyEvent(BookingManager$BookingManagerEvent.EXTRA_CHANGED);
	}

	public int getCompanyId() {
		return mCompanyId;
	}

	public long getCompanyPidx() {
		return mCompanyPidx;
	}

	/**
	 * Does nothing when both values are unchanged. Otherwise it resolves the pair to a provider
	 * id, or 0 when no item matches, and clears the voucher even when that id stays the same.
	 */
	public void setCompanyPidx(int companyId, long providerIdx) {

		if (companyId != mCompanyId || providerIdx != mCompanyPidx) {
			mCompanyId = companyId;
			mCompanyPidx = providerIdx;
			ProviderManager$ProviderListItem pli = mApp.getProviderManager().getProviderItemByCompanyIdAndPidx(mCompanyId,
					mCompanyPidx);
			if (pli != null) {
				setProviderId(pli.mProvider.mId);
			} else {
				this.setProviderId(0);
			}
			this.clearSelectedVoucher();
		}
	}

	public long getProviderId() {
		return mProviderId;
	}

	/**
	 * Only acts on a real change. The cascade runs in this order: payment options rebuilt for the
	 * new provider, voucher cleared (VOUCHER_CHANGED), e-ticket code cleared (ETICKET_CHANGED),
	 * then COMPANY_CHANGED.
	 */
	public void setProviderId(long providerId) {
		if (providerId != mProviderId) {
			mProviderId = providerId;
			this.refreshPaymentMethods();
			this.clearSelectedVoucher();
			this.setEticketCode(null);
			notifyEvent(BookingManager$BookingManagerEvent.COMPANY_CHANGED);
		}
	}

	public String getFlightNumberFrom() {
		return mFlightNumberFrom;
	}

	public void setFlightNumberFrom(String flightNumFrom) {
		mFlightNumberFrom = flightNumFrom;
		notifyEvent(BookingManager$BookingManagerEvent.REQUIREMENTS_CHANGED);
	}

	public String getFlightNumberTo() {
		return mFlightNumberTo;
	}

	public void setFlightNumberTo(String flightNumTo) {
		mFlightNumberTo = flightNumTo;
		notifyEvent(BookingManager$BookingManagerEvent.REQUIREMENTS_CHANGED);
	}

	public String getReference() {
		return mReference;
	}

	public void setReference(String reference) {
		mReference = reference;
		notifyEvent(BookingManager$BookingManagerEvent.PAYMENT_CHANGED);
	}

	public String getProject() {
		return mProject;
	}

	public void setProject(String project) {
		mProject = project;
		notifyEvent(BookingManager$BookingManagerEvent.PAYMENT_CHANGED);
	}

	public String getCostCode() {
		return mCostCode;
	}

	public void setCostCode(String costCode) {
		mCostCode = costCode;
		notifyEvent(BookingManager$BookingManagerEvent.PAYMENT_CHANGED);
	}

	public SharedRideExtras getSharedRideExtras() {
		return mSharedRideExtras;
	}

	public void setSharedRideExtras(SharedRideExtras shareExtras) {
		mSharedRideExtras = shareExtras;
		notifyEvent(BookingManager$BookingManagerEvent.SHARE_CHANGED);
	}

	public VehicleItem getSelectedVehicle() {
		return mSelectedVehicle;
	}

	/**
	 * A vehicle implies its company and provider index; null maps to (-1, -1), the same pair clear
	 * sets. VEHICLE_CHANGED comes after any company events.
	 */
	public void setSelectedVehicle(VehicleItem selectedVehicle) {
		mSelectedVehicle = selectedVehicle;
		if (mSelectedVehicle != null) {
			setCompanyPidx(mSelectedVehicle.vehicleInfo.mCompanyId, mSelectedVehicle.vehicleInfo.getProviderId());
		} else {
			setCompanyPidx(-1, -1);
		}
		notifyEvent(BookingManager$BookingManagerEvent.VEHICLE_CHANGED);
	}

	public Voucher getSelectedVoucher() {
		return mVoucher;
	}

	public void setSelectedVoucher(Voucher voucher) {
		mVoucher = voucher;
		notifyEvent(BookingManager$BookingManagerEvent.VOUCHER_CHANGED);
	}

	public void clearSelectedVoucher() {
		mVoucher = null;
		notifyEvent(BookingManager$BookingManagerEvent.VOUCHER_CHANGED);
	}

	/**
	 * Set to null whenever the provider id changes.
	 */
	private String mEticketCode = null;

	public String getEticketCode() {
		return mEticketCode;
	}

	public void setEticketCode(String eTicketCode) {
		mEticketCode = eTicketCode;
		notifyEvent(BookingManager$BookingManagerEvent.ETICKET_CHANGED);
	}

	public RouteUpdater getRouteUpdater() {
		return mRouteUpdater;
	}

	@Override
	public void onRouteUpdateEvent(int eventType) {
		if (eventType == 1) {
			if (mRouteUpdater.getRouteState() == 2) {
				mApp.getProviderManager().updateProviders();
			}
			notifyEvent(BookingManager$BookingManagerEvent.ROUTE_CHANGED);
		}
	}

	@Override
	public void onProvidersListUpdated(ProviderManager$ProviderList list) {
		// The company/index pair takes precedence; the stored provider id is the fallback when the
		// pair resolves to nothing.
		ProviderManager$ProviderListItem pli = mApp.getProviderManager().getProviderItemByCompanyIdAndPidx(mCompanyId, mCompanyPidx);

		if (pli == null) {
			pli = mApp.getProviderManager().getProviderItemById(mProviderId);
		}

		// Only status 0 re-applies the provider and runs the default selection; COMPANY_CHANGED
		// fires for any status, even when nothing changed.
		if (list.getStatus() == 0) {
			if (pli == null) {
				setProviderId(0l);
			} else {
				setProviderId(pli.mProvider.mId);
			}
			setDefaultProviderSelection();
		}
		notifyEvent(BookingManager$BookingManagerEvent.COMPANY_CHANGED);

	}

	@Override
	public void onListStatusUpdate(int status) {
		ProviderManager$ProviderListItem pli = mApp.getProviderManager().getProviderItemByCompanyIdAndPidx(mCompanyId, mCompanyPidx);

		if (pli == null) {
			pli = mApp.getProviderManager().getProviderItemById(mProviderId);
		}

		if (status == 0) {
			if (pli == null) {
				setProviderId(0l);
			} else {
				setProviderId(pli.mProvider.mId);
			}
			setDefaultProviderSelection();
		}
		notifyEvent(BookingManager$BookingManagerEvent.COMPANY_CHANGED);
	}


	@Override
	public void onVehicleTypesUpdate() {

		// While capacities load nothing is adjusted, but both events still fire. Once loaded, a
		// vehicle type the capacities lack is replaced by the provider manager's default before
		// providers are re-queried.
		if (!mApp.getProviderManager().getProviderCapacities().isLoading()) {
			if (!mApp.getProviderManager().getProviderCapacities().hasVehicleType(mVehicleType)) {
				mApp.getProviderManager().setDefaultVehicleType();
			}
			mApp.getProviderManager().updateProviders();
		}
		notifyEvent(BookingManager$BookingManagerEvent.EXTRA_CHANGED);
		notifyEvent(BookingManager$BookingManagerEvent.COMPANY_CHANGED);
	}

	@Override
	public void onStoredProviderUpdate() {
	}

	/**
	 * Works in two steps: first it drops the provider id if the current list lacks it; then, when
	 * no provider resolves, it picks one. A one-item list whose provider has a dispatch id above 0
	 * is chosen outright; otherwise a branded build picks the item whose index equals
	 * brandedProviderIdx.
	 */
	public void setDefaultProviderSelection() {

		boolean listContainsProviderId = false;
		for (ProviderManager$ProviderListItem pli : mApp.getProviderManager().getProviderList().getItems()) {
			if (pli.mProvider.mId == getProviderId()) {
				listContainsProviderId = true;
				break;
			}
		}

		if (!listContainsProviderId) {
			setProviderId(0);
		}

		if (mApp.getProviderManager().getProviderItemById(mProviderId) == null) {

			if ((mApp.getProviderManager().getProviderList().getItems().size() == 1) &&
					(mApp.getProviderManager().getProviderList().getItems().get(0).mProvider.mDispatchId > 0)) {

				setProviderId(mApp.getProviderManager().getProviderList().getItems().get(0).mProvider.mId);

			} else if (CyriDorAppSettings.isBranded) {

				if (CyriDorAppSettings.brandedProviderIdx > 0) {
					for (ProviderManager$ProviderListItem pli : mApp.getProviderManager().getProviderList().getItems()) {
						// There is no break, so if several items share the branded index the last
						// one wins; each pick runs the full setProviderId cascade.
						if (pli.mProvider.mIdx == CyriDorAppSettings.brandedProviderIdx) {
							setProviderId(pli.mProvider.mId);
						}
					}
				}
			}
		}
	}

	/**
	 * Clears payment selections first, so with no resolvable provider none remain.
	 */
	public void refreshPaymentMethods() {

		mApp.getPaymentMethodManager().clearSelections();

		ProviderManager$ProviderListItem pli = mApp.getProviderManager().getProviderItemById(mProviderId);

		if (pli != null) {

			boolean hasCardPayProcessor = false;

			// Card payment is offered only when the provider has a non-zero dispatch id, a
			// positive processor id that GatewayId recognises, and card payments are enabled
			// app-wide.
			if ((pli.mProvider.mDispatchId != 0) &&
					(pli.mCardPayProcessor > 0) &&
					(GatewayId.getIdForInt(pli.mCardPayProcessor) != null)) {
				hasCardPayProcessor = true;
			}

			// Accounts are filtered by the provider's dispatch id, not its provider id.
			ArrayList<BaseAccount> accounts = mApp.getClientSessionManager().getValidAccountsForCompanyId(pli.mProvider.mDispatchId);


			mApp.getPaymentMethodManager().updateAvailablePaymentOptions(
					pli.mProvider.mDispatchId,
					pli.mPaymentOptions,
					(!CyriDorAppSettings.cardPaymentsEnabled) ? false : hasCardPayProcessor,
					accounts);
		}
	}

	/**
	 * Looks the type up as a string key in the provider's payment options (type 3 reads key "3")
	 * and returns its "choice" flag. No provider, a missing key or a non-boolean flag all yield
	 * false; only mProviderId is used, not the company pair.
	 */
	public boolean hasPaymentType(int type) {

		ProviderManager$ProviderListItem pli = mApp.getProviderManager().getProviderItemById(mProviderId);

		if (pli != null) {
			try {
				if (pli.mPaymentOptions.getJSONObject(Integer.toString(type)).getBoolean("choice")) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}



	public void validateETicketCode(String code, final BookingManager$ValidatePaymentInfoCallback callback) {
		ClientPaymentInfo clientPaymentInfo = new ClientPaymentInfo();
		ETicketPayData eTicketPayData = new ETicketPayData();
		eTicketPayData.code = code;
		// 31 is the e-ticket instruction type
		PaymentInstruction paymentInstruction = PaymentHelper.makeInstruction(31, eTicketPayData, JSONMapper.getMapper());
		clientPaymentInfo.instructions.add(paymentInstruction);

		validatePaymentInfo(clientPaymentInfo, callback);
	}

	/**
	 * Callers can tell outcomes apart by the failure code: null means nothing was sent (no
	 * provider resolved, or the request could not be built), 0 means the reply could not be
	 * parsed, and any other value is the response code from handleFailure.
	 */
	public void validatePaymentInfo(ClientPaymentInfo clientPaymentInfo, final BookingManager$ValidatePaymentInfoCallback callback) {
		if (getProviderListItem() != null) {
			try {
				mBookerService.getValidatePayInstruction(clientPaymentInfo, getProviderListItem().mProvider.mDispatchId, new JSONResponseListener() {
					@Override
					public void handleSuccess(String response, Object tag, JSONObject jsonObject) {
						try {

							// The reply's verify_list array is parsed into typed verifications.
							PayDataVerifyList payDataVerifyList = CommonJSONMapper.get().readValue(jsonObject.getJSONArray("verify_list").toString(), PayDataVerifyList.class);

							// onSuccess runs once per e-ticket verification, so a reply with none
							// calls neither onSuccess nor onFailure, and one with several calls
							// onSuccess several times.
							for(PayDataVerification verification : payDataVerifyList) {
								if (verification instanceof ETicketVerification) {
									callback.onSuccess(((ETicketVerification) verification).result);
								}
							}
							return;

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						callback.onFailure(0);
					}

					@Override
					public int handleFailure(String uri, Object tag, int responseCode) {
						callback.onFailure(responseCode);
						return 0;
					}
				}, null);
			} catch (JSONException e) {
				callback.onFailure(null);
			}
		} else {
			callback.onFailure(null);
		}
	}

	/**
	 * Called once an offer to one vehicle has gone out. The offer tracker already holds the offer
	 * id, and the wait for the driver's reply is shown over the current screen; the listener hears
	 * of the driver's yes.
	 */
	public void onOffered(int companyId, int vehicleId, HailWaitForDriverResponseDialog.DialogListener listener) {
		// Read before the dialog is built so the dialog is tied to this offer.
		int offerId = mApp.getBookerManager().getPendingTracker().getOfferTracker().getJobOfferState().mOfferId;
		InterfaceManager interfaceManager = mApp.getInterfaceManager();
		// Without a foreground FragmentActivity no dialog appears and the listener is never
		// attached.
		if (interfaceManager.hasTopActivity() && interfaceManager.mTopActivity instanceof FragmentActivity) {
			HailWaitForDriverResponseDialog dialog = HailWaitForDriverResponseDialog.newInstance(offerId, companyId, vehicleId);
			dialog.setDialogListener(listener);
			dialog.show(((FragmentActivity) interfaceManager.mTopActivity).getSupportFragmentManager(), "HailWaitForDriverResponseDialog");
		}
	}

	/**
	 * Same precedence as the provider callbacks: company id and provider index first, then
	 * provider id; the values are read through the app's booking manager instance rather than this
	 * object's fields.
	 */
	public ProviderManager$ProviderListItem getProviderListItem() {
		ProviderManager$ProviderListItem pli = mApp.getProviderManager().getProviderItemByCompanyIdAndPidx(mApp.getBookingManager().getCompanyId(),
				mApp.getBookingManager().getCompanyPidx());

		if (pli == null) {
			pli = mApp.getProviderManager().getProviderItemById(mApp.getBookingManager().getProviderId());
		}
		return pli;
	}
}
