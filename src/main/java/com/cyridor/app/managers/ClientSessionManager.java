/*
 * Keeps the signed-in client's session on the device. It builds the email login, Facebook login,
 * Facebook link and password-reset requests, sends them through ClientService with itself as the
 * response listener, and turns the replies into session state and listener events. A successful
 * login reply goes to createSession, which fills in the name, id, profile, brand-filtered account
 * list and referral campaign, then starts loading favorites, recents and cards before it marks the
 * session open. Every status change goes through setSessionStatus, which always emits
 * EVENT_SESSIONUPDATE. Static fields hold a server clock offset, shared by all instances and
 * refined from login round-trip times.
 */
package com.cyridor.app.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.Session;
import com.facebook.SessionState;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.common.data.payment.voucher.CampaignInfo;
import com.cyridor.datatypes.Security;
import com.cyridor.devicetracker.datatypes.BaseAccount;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.devicetracker.datatypes.Result;
import com.cyridor.devicetracker.protocol.json.JSONClientInterface;
import com.cyridor.services.ClientService;
import com.cyridor.social.handler.facebook.FacebookToken;
import com.cyridor.web.DefaultNetErrorManager;
import com.cyridor.web.JSONResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientSessionManager implements DefaultNetErrorManager.NetErrorListener, JSONResponseListener {
    /**
     * Last Facebook open state seen by onFacebookSessionStateChange, starting false. That method
     * uses it to ignore repeated states, and logoutFacebook closes the active session only while
     * it is true.
     */
    private boolean mFacebookSessionOpen;

    /**
     * Receives the EVENT_* ids. Data is null except on the failure events, which carry the Integer
     * status code, or -1 when createSession finds no usable account.
     */
    public interface ClientSessionListener {
        void onClientSessionEvent(int eventid, Object data);
    }
    
    /**
     * Values for mSessionStatus. The constructor starts it at CLOSED.
     */
    public static final int SESSION_STATUS_OPEN = 1;
    public static final int SESSION_STATUS_CLOSED = 2;
    public static final int SESSION_STATUS_LOGGINGIN = 3;

    /**
     * Event ids passed to listeners. They are numbered apart from the status values.
     */
    public static final int EVENT_LOGINSTART = 7;
    public static final int EVENT_LOGINSUCCESS = 8;
    public static final int EVENT_LOGINCANCEL = 9;
    public static final int EVENT_LOGINFAILURE = 10;
    public static final int EVENT_SESSIONUPDATE = 11;
    public static final int EVENT_PROFILEUPDATE = 12;
    public static final int EVENT_RESETCODESTART = 13;
    public static final int EVENT_RESETCODESUCCESS = 14;
    public static final int EVENT_RESETCODEFAIL = 15;

    /**
     * Longest round trip, 15 000 ms, that still counts as a clock sample. Each login reply resets
     * the best round trip to this value, so that reply's sample is taken whenever it came back in
     * under 15 s.
     */
    public static final long SERVERTIME_ROUNDTRIP_MAX = 15*1000;
    static long sBestRoundtrip = SERVERTIME_ROUNDTRIP_MAX;
    /**
     * Milliseconds added to local time by serverTimeMillis. It stays zero until a sample is
     * accepted.
     */
    static long sServerOffset = 0;

    
    int mSessionStatus;

    CyriDorAppBase mApp;
    ClientService mClientService;
    String mClientName;
    long mClientId;
    public BaseClient mProfile;

    /**
     * Accounts from the last login that passed the brand filter. The list is emptied whenever the
     * status becomes CLOSED.
     */
    ArrayList<BaseAccount> mAccounts;
    ArrayList<ClientSessionListener> mListeners;
    private VoucherManager mVoucherManager;

    /**
     * SHA digest of the telephony device id, or empty when there is none. It is sent as "tk" in
     * the session tags.
     */
    String mDeviceToken;
    String mDeviceNumber;
    String mVersion;
    String mVersionCode;
    
    public ClientSessionManager(CyriDorAppBase app) {
        mSessionStatus = SESSION_STATUS_CLOSED;
        mClientName = "";
        mClientId = 0L;
        mAccounts = new ArrayList<BaseAccount>();
        mListeners = new ArrayList<ClientSessionListener>();

        mDeviceToken = "";
        mDeviceNumber ="";
        mVersion = "";
        mVersionCode = "";

        mApp = app;
        mClientService = new ClientService(app.getNetErrorManager());
        // Subscribing to the shared error manager lets onNetErrorEvent close the session on errors
        // from any request that goes through it.
        app.getNetErrorManager().subscribe((DefaultNetErrorManager.NetErrorListener)this);

        TelephonyManager telephonyManager = (TelephonyManager)mApp.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceToken = telephonyManager.getDeviceId();
        mDeviceNumber = telephonyManager.getLine1Number();
        // A null line number becomes an empty string, so "pnum" is always sent as a string.
        mDeviceNumber = mDeviceNumber != null ? mDeviceNumber : "";

        // Only the digest of the device id is kept; the raw id is dropped.
        if(deviceToken!=null) {
            Security security = new Security();
            mDeviceToken = security.getSHADigest(deviceToken);
        }

        // If the package lookup fails, mVersion and mVersionCode stay empty strings and are sent
        // that way in the version object.
        try {
            PackageInfo packageInfo = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0);
            mVersion = packageInfo.versionName;
            mVersionCode = Integer.toString(packageInfo.versionCode);
        }
        catch(PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
        // Built last, because it takes this manager and the already created ClientService.
        mVoucherManager = new VoucherManager(this,mClientService);
    }

    /**
     * Dispatches on the reply's method name. Method names not listed in the switch are ignored.
     */
    @Override
    public void handleSuccess(String method, Object tag, JSONObject data) {
        JSONClientInterface.Method m = JSONClientInterface.Method.getFromName(method);
        switch (m) {
            case POST_LOGIN:
            case POST_LOGIN_FACEBOOK:
            case POST_LINK_FACEBOOK:
                // The tag is the Long send time set by the login and link methods. Resetting
                // sBestRoundtrip first lets this reply replace any older offset.
                if (tag!=null && tag instanceof Long) {
                    sBestRoundtrip = SERVERTIME_ROUNDTRIP_MAX;
                    Long tsStart = (Long) tag;
                    updateServerTime(data.optLong("ts", 0L), (System.currentTimeMillis() - tsStart));
                }
                         

                // The method is reported as "facebook" only for POST_LOGIN_FACEBOOK, so a link
                // reply is logged as "email".
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod(m==JSONClientInterface.Method.POST_LOGIN_FACEBOOK?"facebook":"email")
                        .putSuccess(true));
                createSession(data);
                break;
            case POST_REQUESTPWDRESETCODE:
                notifySessionEvent(EVENT_RESETCODESUCCESS, null);
                break;
        }
    }

    /**
     * Returns stmEvent unchanged to the caller after reacting to the failure.
     */
    @Override
    public int handleFailure(String method, Object tag, int stmEvent) {
        JSONClientInterface.Method m = JSONClientInterface.Method.getFromName(method);
        switch (m) {
            case POST_LOGIN:
            case POST_LOGIN_FACEBOOK:
            case POST_LINK_FACEBOOK:
                // The sign-in screen still needs the Facebook token to link or create the account.
                if ((stmEvent & 0xfff0000) != Result._FACEBOOK_EMAIL_EXISTS && (stmEvent & 0xfff0000) != Result._FACEBOOK_EMAIL_NOT_FOUND) {
                    logoutFacebook();
                }
                // Closing clears the name and accounts before listeners receive the failure code.
                setSessionStatus(SESSION_STATUS_CLOSED);
                notifySessionEvent(EVENT_LOGINFAILURE, new Integer(stmEvent));

                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod(m==JSONClientInterface.Method.POST_LOGIN_FACEBOOK?"facebook":"email")
                        .putSuccess(false));
                break;
            case POST_REQUESTPWDRESETCODE:
                notifySessionEvent(EVENT_RESETCODEFAIL, new Integer(stmEvent));
                break;
        }
        return stmEvent;
    }

    /**
     * Builds the session from a login reply. A JSONException, such as a missing "username", is
     * only printed, and the status and listeners are left as they were.
     */
    public void createSession(JSONObject data) {
        try {
            mClientName = data.getString("username");
            JSONObject csession = data.optJSONObject("csession");
            if (csession!=null) {
                mClientId = csession.optLong("id");
            }

            // The profile is always replaced; without a "profile" object it stays a default
            // BaseClient.
            mProfile = new BaseClient(); 
            JSONObject p = data.optJSONObject("profile");
            if(p!=null) {
                mProfile.fromJSON(p);
            }

            JSONObject rc = data.optJSONObject("referral_campaign");
            if(rc!=null) {
                mVoucherManager.setReferralCampaign(JSONMapper.fromJSON(rc,CampaignInfo.class));
            }

            // The account list is rebuilt on each login rather than merged.
            mAccounts.clear();
            JSONArray accs = data.optJSONArray("accs");
            if(accs!=null) {
                for(int i=0; i<accs.length(); ++i) {
                    JSONObject acon = accs.getJSONObject(i);
                    if(acon!=null) {
                        BaseAccount account = new BaseAccount(acon);

                        boolean acceptBrandedAccount = true;

                        // With the filter on, only accounts whose company id equals
                        // brandedCompanyId are kept. For example, with branded id 42 and accounts
                        // of companies 42 and 7, only the first is added.
                        if(CyriDorAppSettings.accountBookingFilterByBrandCompanyId && account.mCompanyId!=CyriDorAppSettings.brandedCompanyId) {
                            acceptBrandedAccount = false;
                        }

                        if(acceptBrandedAccount==true) {
                            mAccounts.add(account);
                        }
                    }
                }
            }


            // When personal booking is disabled, a login that leaves no account is treated as a
            // failure with code -1. The session closes and nothing else is loaded.
            if(mAccounts.isEmpty()==true && CyriDorAppSettings.accountBookingDisablePersonal==true) {
                setSessionStatus(SESSION_STATUS_CLOSED);
                notifySessionEvent(EVENT_LOGINFAILURE,-1);
            }
            else {
                JSONObject favs = data.optJSONObject("favorites");
                if (favs!=null) {
                    mApp.getFavoritesManager().setFavoritesFromJSON(favs);
                }

                // Recents and cards are requested before the status turns OPEN. Listeners
                // therefore see SESSIONUPDATE and then LOGINSUCCESS.
                mApp.getRecentManager().getRecents();
                mApp.getPaymentManager().getRegisteredCardsFromServer();
                setSessionStatus(SESSION_STATUS_OPEN);
                notifySessionEvent(ClientSessionManager.EVENT_LOGINSUCCESS, null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the profile and sets the display name to first name, a space and last name, in
     * place of the login username.
     */
    public void updateSession(JSONObject data) {
        try {
            mProfile = new BaseClient();
            mProfile.fromJSON(data.getJSONObject("profile"));
            mClientName = mProfile.mFirstName + " " + mProfile.mLastName;
            notifySessionEvent(EVENT_PROFILEUPDATE, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public VoucherManager getVoucherManager() {
        return mVoucherManager;
    }

    public boolean isSessionOpen() {
        return mSessionStatus == SESSION_STATUS_OPEN;
    }

    public String getClientName() {
        return mClientName;
    }

    /**
     * Device and app tags attached to each login-type request, built fresh on every call. "cid" is
     * added only for branded builds with a positive company id, and "pidx" only when the provider
     * index is also positive.
     */
    public JSONObject getSessionJSONTags() throws JSONException {
        JSONObject tags = new JSONObject();
        tags.put("api",3);
        tags.put("app_id",CyriDorAppSettings.appId);
        if(CyriDorAppSettings.isBranded==true && CyriDorAppSettings.brandedCompanyId>0) {
            tags.put("cid", CyriDorAppSettings.brandedCompanyId);
            if(CyriDorAppSettings.brandedProviderIdx>0) {
                tags.put("pidx", CyriDorAppSettings.brandedProviderIdx);
            }
        }
        tags.put("tk",mDeviceToken);
        tags.put("version",getVersionJSON());
        // "mdl" is omitted when Build.MODEL is null.
        if(Build.MODEL!=null) {
            tags.put("mdl",Build.MODEL);
        }
        tags.put("sdk",Integer.toString(Build.VERSION.SDK_INT));
        tags.put("pnum", mDeviceNumber);
        tags.put("app_notify",mApp.getGcmManager().getAppNotifyJSON());
        return tags;
    }

    public JSONObject getVersionJSON() throws JSONException {
        JSONObject versionObj = new JSONObject();
        versionObj.put("os_type","android");
        versionObj.put("v", mVersion);
        versionObj.put("vc",mVersionCode);
        return versionObj;
    }

    /**
     * The send time is passed as a Long tag so that handleSuccess can compute the round trip.
     */
    public void login(String username, String password) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("email", username);
            obj.put("pwd", password);
            obj.put("api", 3);
            obj.put("tags", getSessionJSONTags());

            mClientService.doLogin(obj, this,new Long(System.currentTimeMillis()));
            notifySessionEvent(EVENT_LOGINSTART, null);
            setSessionStatus(SESSION_STATUS_LOGGINGIN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestPasswordResetCode(String username) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("email", username);

            // The session status is left unchanged; only listeners hear that a reset started.
            mClientService.doPasswordResetCodeRequest(obj, this, new Long(System.currentTimeMillis()));
            notifySessionEvent(EVENT_RESETCODESTART, null);
        }
        catch(JSONException jsone) {
            jsone.printStackTrace();
        }
    }

    /**
     * Acts only while LOGGINGIN. Listeners get LOGINCANCEL before the SESSIONUPDATE from the
     * close.
     */
    public void cancelLogin() {
        if(mSessionStatus==SESSION_STATUS_LOGGINGIN) {
            notifySessionEvent(EVENT_LOGINCANCEL, null);
            setSessionStatus(SESSION_STATUS_CLOSED);
        }
    }

    /**
     * Acts only on an open session. Payment, voucher and booking data are cleared before the
     * server logout, the Facebook close and the status change.
     */
    public void logout() {
        if (mSessionStatus == SESSION_STATUS_OPEN) {

            mApp.getPaymentManager().clearUserdata();
            mVoucherManager.clearAll();
            mApp.getBookingManager().clear();

            mClientService.doLogout(this,null);
            logoutFacebook();
            setSessionStatus(SESSION_STATUS_CLOSED);

        }
    }

    /**
     * Any status other than OPEN blanks the name, and CLOSED also empties the accounts. Listeners
     * are told in every case, even when the status is unchanged.
     */
    private void setSessionStatus(int status) {
        mSessionStatus = status;
        if(status!=SESSION_STATUS_OPEN) {
            mClientName = "";
        }
        if(status==SESSION_STATUS_CLOSED) {
            if(mProfile!=null) {
            }

            mAccounts.clear();
        }
        notifySessionEvent(EVENT_SESSIONUPDATE, null);
    }


    /**
     * A listener already present is not added again, so it is called once per event.
     */
    public void subscribe(ClientSessionListener listener) {
        if (mListeners.contains(listener) == false) {
            mListeners.add(listener);
        }
    }

    public void unsubscribe(ClientSessionListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Listeners are called in subscription order on the caller's thread.
     */
    private void notifySessionEvent(int eventid, Object data) {
        for (ClientSessionListener listener : mListeners) {
            listener.onClientSessionEvent(eventid, data);
        }
    }

    public void onNetTransferErrorEvent() {}

    @Override
    public void onNetErrorEvent(int networkState) {
        // bit 2 signals a rejected login
        if ((networkState & 2)!=0) {
            // Only an open session is closed here. A login still in progress is left to
            // handleFailure.
            if (isSessionOpen()==true) {
                setSessionStatus(SESSION_STATUS_CLOSED);
            }
        }
    }
    
    public static long serverTimeMillis() {
        return System.currentTimeMillis() + sServerOffset;
    }

    /**
     * Accepts a sample only when the server time is nonzero and the round trip beats the best so
     * far, taking the server stamp as made halfway through. For example, with ts 50000 and round
     * trip 400 while local time reads 1400, the offset is 50000 − 200 − 1400 = 48400.
     */
    public static void updateServerTime(long serverTime, long roundtrip) {
        if (serverTime!=0L && roundtrip<sBestRoundtrip) {
            sServerOffset = (serverTime - roundtrip/2L) - System.currentTimeMillis();
            sBestRoundtrip = roundtrip;
        }
    }

    public long getClientId() {
        return mClientId;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public BaseClient getProfile() {
        return mProfile;
    }

    public void setmProfile(BaseClient profile) {
        mProfile = profile;
    }

    /**
     * Returns a new list, which is empty when no account matches.
     */
    public ArrayList<BaseAccount> getValidAccountsForCompanyId(int companyId) {
        ArrayList<BaseAccount> valid = new ArrayList<BaseAccount>();

        for(BaseAccount acc : mAccounts) {
            if(acc.mCompanyId == companyId) {
                valid.add(acc);
            }
        }
        return valid;
    }

    public boolean hasValidAccountsForCompanyId(int companyId) {
        for(BaseAccount acc : mAccounts) {
            if(acc.mCompanyId == companyId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sent only while CLOSED. The status is not changed.
     */
    public void getFacebookClientStub(String token) {
        if(mSessionStatus==SESSION_STATUS_CLOSED) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("token",token);
                obj.put("api", 3);
                obj.put("tags", getSessionJSONTags());

                mClientService.getFacebookClientStub(obj, this, new Long(System.currentTimeMillis()));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sent only while CLOSED, and the password is added only if non-null. Unlike loginFacebook, it
     * does not move to LOGGINGIN, though a successful reply still creates the session.
     */
    public void linkFacebook(String token, String pwd) {
        if(mSessionStatus==SESSION_STATUS_CLOSED) {
            try {
                JSONObject obj = new JSONObject();
                if(pwd!=null) {
                    obj.put("pwd",pwd);
                }
                obj.put("token",token);
                obj.put("api",3);
                obj.put("tags", getSessionJSONTags());

                mClientService.doLinkFacebook(obj,this, new Long(System.currentTimeMillis()));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void loginFacebook(String token, String pwd, String email) {
        if(mSessionStatus==SESSION_STATUS_CLOSED) {
            try {
                JSONObject obj = new JSONObject();
                // Email and password are sent only when both are non-null; otherwise the request
                // carries the token alone.
                if(pwd!=null && email!=null) {
                    obj.put("email",email);
                    obj.put("pwd",pwd);
                }
                obj.put("token",token);
                obj.put("api",3);
                obj.put("tags", getSessionJSONTags());

                mClientService.doLoginFacebook(obj, this, new Long(System.currentTimeMillis()));
                notifySessionEvent(EVENT_LOGINSTART, null);
                setSessionStatus(SESSION_STATUS_LOGGINGIN);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void logoutFacebook() {
        if(mFacebookSessionOpen==true && Session.getActiveSession()!=null) {
            Session.getActiveSession().closeAndClearTokenInformation();
            Session.setActiveSession(null);
        }
    }

    /**
     * Returns null unless a Facebook session is open.
     */
    public FacebookToken getFacebookToken() {
        FacebookToken token = null;
        Session session = Session.getActiveSession();
        if(session!=null && session.isOpened()==true) {
            token = new FacebookToken(session.getAccessToken(),session.getExpirationDate().getTime());
        }
        return token;
    }

    /**
     * Reacts only to changes of the open state. An open state logs in with the session token, a
     * closed one logs out, and the flag is updated afterwards.
     */
    public void onFacebookSessionStateChange(Session session, SessionState state, Exception exception) {
        boolean isOpened = state.isOpened();

        if(isOpened==mFacebookSessionOpen) {
            return;
        }

        if(isOpened==true) {
            loginFacebook(getFacebookToken().getAccessToken(),null, null);
        }
        else {
            logout();
        }

        mFacebookSessionOpen = isOpened;
    }
}
