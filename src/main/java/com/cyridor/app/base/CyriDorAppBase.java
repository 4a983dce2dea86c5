/*
 * Application subclass that builds the app's process-wide managers and configuration once at
 * startup, and tracks how many activities are started and resumed. onCreate has a required order:
 * it loads debug settings, builds the network-error manager that the branding manager's
 * SettingService needs, and then copies branding values into static settings before any consumer
 * reads them. It then wires managers whose constructors take earlier managers, and finally
 * prepares the shared HTTP client's cookie and timeouts. Other code reaches each manager through
 * the getters here, and reaches visibility state through the static counters.
 */
package com.cyridor.app.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.cyridor.app.activity.util.CountryUtils;
import com.cyridor.app.activity.util.TextResUtils;
import com.cyridor.app.activity.util.TimeFormatterResourceProxy;
import com.cyridor.app.managers.BookerManager;
import com.cyridor.app.managers.BookingManager;
import com.cyridor.app.managers.ClientSessionManager;
import com.cyridor.app.managers.DebuggingManager;
import com.cyridor.app.managers.FavoritesManager;
import com.cyridor.app.managers.GcmManager;
import com.cyridor.app.managers.InterfaceManager;
import com.cyridor.app.managers.LiveManager;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.app.managers.ProviderManager;
import com.cyridor.app.managers.RecentManager;
import com.cyridor.datatypes.Globals;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.protocol.json.JSONBookerInterface;
import com.cyridor.devicetracker.protocol.json.JSONCardPayInterface;
import com.cyridor.devicetracker.protocol.json.JSONClientInterface;
import com.cyridor.devicetracker.protocol.json.JSONLiveInterface;
import com.cyridor.geo.DistanceFormatter;
import com.cyridor.geo.LocationTracker;
import com.cyridor.geo.OldLocationTracker;
import com.cyridor.services.AsyncSender;
import com.cyridor.services.ServiceSetup;
import com.cyridor.services.SettingService;
import com.cyridor.social.Social;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.TimeFormatter;
import com.cyridor.web.DefaultNetErrorManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Timer;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class CyriDorAppBase extends MultiDexApplication implements Application.ActivityLifecycleCallbacks{

	/**
	 * Incremented in onActivityStarted and decremented in onActivityStopped, so it equals
	 * started-minus-stopped activities; static so isAppVisible works without the Application
	 * instance.
	 */
	private static int visibleActivityCount = 0;
	/**
	 * Counts resumed-minus-paused activities. During a switch from activity A to B, A pauses
	 * before B resumes, so this briefly reaches 0 while visibleActivityCount stays at 1 or more,
	 * because B starts before A stops.
	 */
	private static int foregroundActivityCount = 0;
	
	private Globals mGlobals;
	
	private BrandingManager mBrandingManager;
	private InterfaceManager mInterfaceManager;
	private LocationTracker mLocationTracker;
	private ClientSessionManager mClientSessionManager;
	private PaymentMethodManager mPaymentMethodManager;
	private BookingManager mBookingManager;
	private LiveManager mLiveManager;
	private ProviderManager mProviderManager;
	private RecentManager mRecentManager;
	private FavoritesManager mFavoritesManager;
	private BookerManager mBookerManager;
	private DefaultNetErrorManager mNetErrorManager;
	private PaymentManager mPaymentManager;
	private GcmManager mGcmManager;
	private DebuggingManager mDebuggingManager;


	Timer mTimer = new Timer();

	public GcmManager getGcmManager() {
		return mGcmManager;
	}

	/**
	 * Replaces the GcmManager built in onCreate; a call made before onCreate would be overwritten
	 * there.
	 */
	public void setmGcmManager(GcmManager mGcmManager) {
		this.mGcmManager = mGcmManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Created and loaded first so the branding manager, registered as its listener below, sees
		// saved debug settings from the start.
		mDebuggingManager = new DebuggingManager(this);
		mDebuggingManager.loadSavedSettings();
		
		// initialize universal image loader
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(config);
		
		JSONClientInterface.Method.initNameMap();
		JSONLiveInterface.Method.initNameMap();
		
		JSONBookerInterface.Method.initNameMap();
		JSONCardPayInterface.Method.initNameMap();

		CountryUtils.init();
		TextResUtils.init();

		// Maps the three known error ids to localized strings and falls back to an empty string
		// for any other id; it must exist before SettingService is built on the next step.
		mNetErrorManager = new DefaultNetErrorManager(this, new DefaultNetErrorManager.ResourceProxy() {
			@Override
			public String getString(DefaultNetErrorManager.ResourceProxy.StringId stringId) {
				String str;
				switch (stringId) {
				case nologin:
					str = getResources().getString(R.string._net_error_nologin);
					break;
				case nopermission:
					str = getResources().getString(R.string._net_error_nopermission);
					break;
				case networkerror:
					str = getResources().getString(R.string._net_error_networkerror);
					break;
				default:
					str = "";
					break;
				}
				return str;
			}
		});

		mBrandingManager = new BrandingManager(this, new SettingService(mNetErrorManager, CyriDorAppSettings.appId));
		mDebuggingManager.addListener(mBrandingManager);
		
		CyriDorBrandingSettings.backgroundColor = mBrandingManager.settings.ui.background;
		CyriDorBrandingSettings.backgroundDarkColor = mBrandingManager.settings.ui.background_dark;
		// Each copy only overrides the grey defaults in CyriDorBrandingSettings when enough
		// entries exist; with fewer than two colors (or fewer than three texts below) the defaults
		// stay.
		if (mBrandingManager.settings.ui.signal.colors!=null && mBrandingManager.settings.ui.signal.colors.length>=2) {
			CyriDorBrandingSettings.signal_color1 = mBrandingManager.settings.ui.signal.colors[0];
			CyriDorBrandingSettings.signal_color2 = mBrandingManager.settings.ui.signal.colors[1];
		}
		if (mBrandingManager.settings.ui.signal.texts.length>=3) {
			CyriDorBrandingSettings.signal1 = mBrandingManager.settings.ui.signal.texts[0];
			CyriDorBrandingSettings.signal2 = mBrandingManager.settings.ui.signal.texts[1];
			CyriDorBrandingSettings.signal3 = mBrandingManager.settings.ui.signal.texts[2];
		}
		
		CyriDorBrandingSettings.textTitleColor = mBrandingManager.settings.ui.text_title;

		CyriDorBrandingSettings.formatDayOfMonth = mBrandingManager.settings.formats.day_of_month;

		// Needs the branding formats copied above, so it runs after the branding manager is built.
		TimeFormatter.init(new TimeFormatterResourceProxy(getResources()));
		TimeFormatter.setupDateAndTime(mBrandingManager.settings.formats.full_date, mBrandingManager.settings.formats.full_time);

		DistanceFormatter.setBaseUnitSystem(mBrandingManager.settings.formats.unitsystem);

		CyriDorAppSettings.brandedCompanyId = getResources().getInteger(R.integer.brand_companyid);
		CyriDorAppSettings.brandedProviderIdx = mBrandingManager.settings.provideridx;
		// A resource company id of 0 or less marks the app as unbranded, e.g. 0 gives false and 12
		// gives true.
		CyriDorAppSettings.isBranded = CyriDorAppSettings.brandedCompanyId > 0;

		// A null id from branding becomes an empty string so readers of appId never get null after
		// startup.
		CyriDorAppSettings.appId = mBrandingManager.passengerApp.id != null
				? mBrandingManager.passengerApp.id : "";

		CyriDorAppSettings.areVehiclesHailable = mBrandingManager.settings.hail_enabled;
		CyriDorAppSettings.canSetDestination = mBrandingManager.settings.set_destination_enabled;
		CyriDorAppSettings.doesRequireDestination = mBrandingManager.settings.require_destination;

		CyriDorAppSettings.isVerificationRequired = getResources().getBoolean( R.bool.brand_verification_required);
		CyriDorAppSettings.requireOpenSession = mBrandingManager.settings.require_open_session;
		CyriDorAppSettings.isAsapDisabled = mBrandingManager.settings.asap_disabled;

		CyriDorAppSettings.socialSharingEnabled = mBrandingManager.settings.social_sharing_enabled;
		
		CyriDorAppSettings.driverPicturesEnabled = mBrandingManager.settings.driver_pictures_enabled;
		CyriDorAppSettings.rateDriverEnabled = mBrandingManager.settings.driver_pictures_enabled; // TODO: may need to have its own settings value
		CyriDorAppSettings.driverAvatarBaseURL = getResources().getString(R.string.driver_avatar_URL_base);
		
		CyriDorAppSettings.accountBookingDisable = getResources().getBoolean(R.bool.brand_account_booking_disallow);
		CyriDorAppSettings.accountBookingDisablePersonal = mBrandingManager.settings.account_booking_forced;
		CyriDorAppSettings.accountBookingFilterByBrandCompanyId = mBrandingManager.settings.account_booking_filter_by_companyid;
		CyriDorAppSettings.accountBookingDisableDirect = getResources().getBoolean(R.bool.brand_account_booking_disable_direct);
		CyriDorAppSettings.accountBookingDisableBilled = getResources().getBoolean(R.bool.brand_account_booking_disable_billed);

		CyriDorAppSettings.cardPaymentsEnabled = getResources().getBoolean(R.bool.brand_card_payments_enabled);

		CyriDorAppSettings.hidePriceBeforeBooking = mBrandingManager.settings.hide_price_before_booking;
		CyriDorAppSettings.driverFullLastName =  getResources().getBoolean( R.bool.brand_driver_full_last_name);
		
		// Social networks are only initialized when branding enables sharing.
		if(CyriDorAppSettings.socialSharingEnabled) {
			Social.initSocialNetworks();
		}
		
		mGlobals = new Globals(this);
		
		Coords defaultCoords = null;
		try {
			defaultCoords = mBrandingManager.settings.map_center;
		}
		catch(NumberFormatException nfe) {
			Log.e(getClass().getSimpleName(), "Can't load default location coordinates from resources.", nfe);
		}
		// defaultCoords stays null if reading the branding map center fails, and
		// OldLocationTracker is then given null.
		mLocationTracker = new OldLocationTracker(this, defaultCoords);
		mClientSessionManager =new ClientSessionManager(this);
		mPaymentMethodManager = new PaymentMethodManager(this);
		
		// Construction order follows the dependencies: BookingManager needs the session and error
		// managers, ProviderManager needs BookingManager and the location tracker, and
		// BookerManager needs LiveManager.
		mBookingManager = new BookingManager(this, mClientSessionManager, mNetErrorManager);
		mProviderManager = new ProviderManager(this, mBookingManager, mClientSessionManager, mLocationTracker);
		// BookingManager is registered for provider, vehicle-type and payment-method changes so it
		// reacts when any of those managers change.
		mProviderManager.addProviderListener(mBookingManager);
		mProviderManager.addVehicleTypeListener(mBookingManager);
		mPaymentMethodManager.addListener(mBookingManager);
		mLiveManager = new LiveManager(this);
		mBookerManager = new BookerManager(this, mClientSessionManager, mNetErrorManager, mLiveManager, mLocationTracker);

		mFavoritesManager = new FavoritesManager(this);
		mRecentManager = new RecentManager(this);
		mInterfaceManager = new InterfaceManager();
		mPaymentManager = new PaymentManager(this);
		mGcmManager = new GcmManager(this);
		
		{
			// setup meta-information cookie for web services
			try {
				// The JSON needs the device token, so this block runs after ClientSessionManager
				// exists; the model is added only when Build.MODEL is non-null, and the SDK level
				// is sent as a string.
				JSONObject metaInformation = new JSONObject();
				metaInformation.put("pf", 1);
				metaInformation.put("tk", mClientSessionManager.getDeviceToken());
				metaInformation.put("v", 1);
				if(android.os.Build.MODEL!=null) {
					metaInformation.put("mdl", android.os.Build.MODEL);
				}
				metaInformation.put("sdk", Integer.toString(android.os.Build.VERSION.SDK_INT));
				// The JSON is URL-encoded as UTF-8 because raw quotes, commas and braces are not
				// valid in a cookie value.
				BasicClientCookie minf = new BasicClientCookie("minf", URLEncoder.encode(metaInformation.toString(), "UTF-8"));
				// With path "/" on the service domain, the cookie goes with every request that the
				// shared client sends there.
				minf.setDomain(ServiceSetup.SERVER_DOMAIN);
				minf.setPath("/");
				long currentTime = (new Date()).getTime();
				// 10 h × 60 min × 60 s × 1000 ms = 36,000,000 ms, so the cookie expires ten hours
				// after startup.
				long tenHours = 10* 60* 60* 1000;
				minf.setExpiryDate(new Date(currentTime + tenHours));
				AsyncSender.httpClient.getCookieStore().addCookie(minf);
			} catch (JSONException e) {
				Log.e(getClass().getSimpleName(), "JSONException", e);
			} catch (UnsupportedEncodingException e) {
				Log.e(getClass().getSimpleName(), "UnsupportedEncodingException", e);
			}
		}
		{
			// setup timeouts for connections
			BasicHttpParams httpParams = new BasicHttpParams();
			// The client waits up to 10,000 ms to connect and up to 15,000 ms between reads before
			// failing.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
			// This installs a fresh parameter set on the shared AsyncSender client, so every later
			// request uses these timeouts.
			AsyncSender.httpClient.setParams(httpParams);
		}
	}
	
	/**
	 * This and the other manager getters return null until onCreate has run.
	 */
	public BookerManager getBookerManager() {
		return mBookerManager;
	}
	
	public DefaultNetErrorManager getNetErrorManager() {
		return mNetErrorManager;
	}

	public ClientSessionManager getClientSessionManager() {
		return mClientSessionManager;
	}
	
	public Globals getGlobals() {
		return mGlobals;
	}
	
	public BookingManager getBookingManager() {
		return mBookingManager;
	}
	
	public LiveManager getLiveManager() {
		return mLiveManager;
	}
	
	public LocationTracker getLocationTracker() {
		return mLocationTracker;
	}
	
	public ProviderManager getProviderManager() {
		return mProviderManager;
	}
	
	public RecentManager getRecentManager() {
		return mRecentManager;
	}
	
	public FavoritesManager getFavoritesManager() {
		return mFavoritesManager;
	}

	public void setmFavoritesManager(FavoritesManager mFavoritesManager) {
		this.mFavoritesManager = mFavoritesManager;
	}

	public PaymentMethodManager getPaymentMethodManager() {
		return mPaymentMethodManager;
	}
	
	public PaymentManager getPaymentManager() {
		return mPaymentManager;
	}

	public void setPaymentManager(PaymentManager paymentManager) {
		this.mPaymentManager = paymentManager;
	}

	public InterfaceManager getInterfaceManager() {
		return mInterfaceManager;
	}
	
	public BrandingManager getBrandingManager() {
		return mBrandingManager;
	}

	public DebuggingManager getDebuggingManager() {
		return mDebuggingManager;
	}

	/**
	 * True while at least one activity is between onResume and onPause.
	 */
	public static boolean isAppInForeground(){
		return foregroundActivityCount > 0;
	}

	/**
	 * True while at least one activity is between onStart and onStop.
	 */
	public static boolean isAppVisible(){
		return visibleActivityCount > 0;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityStarted(Activity activity) {
		visibleActivityCount++;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		foregroundActivityCount++;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		foregroundActivityCount--;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		visibleActivityCount--;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}
}
