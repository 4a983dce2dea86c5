/*
 * Keeps the client's in-memory voucher list, referral campaign and promo-code flag, and notifies
 * registered listeners when the list or campaign changes through its setters. Server calls go
 * through VoucherService with this manager as the response listener. handleSuccess and
 * handleFailure route each reply by method name, update the cache, then pass the result to the
 * caller's callback. Session events drive the lifecycle: one event type starts a fresh fetch, and
 * another clears vouchers and campaign.
 */
package com.cyridor.app.managers;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.common.data.payment.voucher.CampaignInfo;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.common.data.payment.voucher.referral.EmailReferral;
import com.cyridor.devicetracker.protocol.json.JSONClientInterface;
import com.cyridor.services.VoucherService;
import com.cyridor.services.VoucherService.VoucherClaimCallback;
import com.cyridor.services.VoucherService.VoucherGetCallback;
import com.cyridor.web.JSONResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherManager implements ClientSessionManager.ClientSessionListener, JSONResponseListener {

    private ClientSessionManager clientSessionManager;
    /**
     * Cached vouchers. setVouchers swaps in the given list object without copying it. clearAll
     * empties it in place, which also empties any list returned earlier by getVouchersFromCache.
     */
    private List<Voucher> vouchers;
    private CampaignInfo referralCampaignInfo;

    private final VoucherService voucherService;
    private List<VoucherUpdateListener> mListeners = new ArrayList<VoucherUpdateListener>();

    /**
     * Set only from the active_promo_codes key of a successful voucher fetch, and false when that
     * key is absent.
     */
    private boolean activePromoCodes;

    public VoucherManager(ClientSessionManager clientSessionManager, VoucherService service) {
        this.clientSessionManager = clientSessionManager;
        voucherService = service;
        clientSessionManager.subscribe(this);
        this.vouchers = new ArrayList<Voucher>();
    }

    /**
     * A company id of -1 returns the whole live cache. Otherwise a voucher must match the company,
     * and if provider_id is positive and the voucher has a providers filter, the provider must be
     * in it. Example for company 4, provider 7: a voucher listing providers 3 and 7 is kept, one
     * listing only 3 is dropped, and one with no filter is kept. With provider 0, every company-4
     * voucher is kept.
     */
    public List<Voucher> getVouchersForCompany(int company_id, int provider_id) {
        if (company_id == -1) {
            return getVouchersFromCache();
        } else {
            List<Voucher> companyVouchers = new ArrayList<>();
            for (Voucher voucher : vouchers) {
                if (voucher.company_id == company_id) {
                    if (provider_id > 0 && voucherHasProvidersFilter(voucher)) {
                        if (voucher.meta.filter.providers.contains(provider_id)) {
                            companyVouchers.add(voucher);
                        }
                    } else {
                        companyVouchers.add(voucher);
                    }
                }
            }
            return companyVouchers;
        }

    }

    /**
     * True only when meta, its filter and providers are all present, so the caller can read
     * providers without null checks.
     */
    private boolean voucherHasProvidersFilter(Voucher voucher) {
        return voucher.meta != null && voucher.meta.filter != null && voucher.meta.filter.providers != null;
    }

    /**
     * Returns the cached list itself, so callers see later in-place changes from addVoucher and
     * clearAll.
     */
    public List<Voucher> getVouchersFromCache() {
        return vouchers;
    }

    public int getVoucherCount(int company_id, int provider_id) {
        return getVouchersForCompany(company_id, provider_id).size();
    }
    public int getVoucherCount() {
        return this.vouchers.size();
    }


    public void addVoucher(Voucher v) {
        vouchers.add(v);
        notifyListeners();
    }

    public void setVouchers(List<Voucher> vouchers) {
        this.vouchers = vouchers;
        notifyListeners();
    }

    public void unsetVouchers() {
        setVouchers(new ArrayList<Voucher>());
    }

    /**
     * A null array empties the cache. Elements are mapped into a new list that replaces the cache
     * only after all of them parse. A JSONException keeps the old list and sends no notification.
     */
    public void setVouchers(JSONArray voucherArray) {
        if (voucherArray != null) {
            try {
                List<Voucher> vouchers = new ArrayList<Voucher>(voucherArray.length());
                for (int i = 0; i < voucherArray.length(); i++) {
                    vouchers.add(JSONMapper.fromJSON(voucherArray.getJSONObject(i), Voucher.class));
                }

                setVouchers(vouchers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            unsetVouchers();
        }
    }
    public CampaignInfo getReferralCampaignInfo() {
        return referralCampaignInfo;
    }
    public boolean hasReferralCampaignInfo() {
        return referralCampaignInfo != null;
    }

    /**
     * Empties the list in place and sends no notification, unlike onSessionClosed, which goes
     * through the notifying setters.
     */
    public void clearAll() {

        this.referralCampaignInfo = null;
        this.vouchers.clear();
    }

    public interface VoucherUpdateListener {
        public void onVoucherUpdateEvent();
    }
    /**
     * A listener already registered is ignored, so each one is notified once per change.
     */
    public void addListener(VoucherUpdateListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }
    public void removeListener(VoucherUpdateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The listener list is iterated directly, so adding or removing listeners inside
     * onVoucherUpdateEvent may throw ConcurrentModificationException.
     */
    private void notifyListeners() {
        for (VoucherUpdateListener listener : mListeners) {
            listener.onVoucherUpdateEvent();
        }
    }
    /**
     * Sends company_id and voucher_code with this manager as the response listener. If building
     * the body throws a JSONException, the error is only printed and the callback is never called.
     */
    public void claimVoucher(int company_id, String voucherId, VoucherClaimCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("company_id", company_id);
            jsonObject.put("voucher_code", voucherId);
            voucherService.postClaimVoucher(jsonObject, this, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadVouchersFromServer(VoucherGetCallback callback) {
        voucherService.doGetVouchers(this, callback);
    }

    /**
     * The callback ignores the outcome, but because it is still a VoucherGetCallback, a failed
     * fetch started here empties the cache in handleFailure.
     */
    public void loadVouchersFromServer() {
        loadVouchersFromServer(new VoucherGetCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int error) {
            }
        });
    }
    /**
     * Wraps an EmailReferral under the email_referral key, using the branded company setting as
     * the company.
     */
    public void sendInvite(String to, String message_, String locale, VoucherService.VoucherSendInviteCallback callback) {
        try {
            JSONObject json = new JSONObject();
            EmailReferral emailReferral = new EmailReferral();
            emailReferral.email = to;
            emailReferral.message = message_;
            emailReferral.app_id = 0;
            emailReferral.company_id = CyriDorAppSettings.brandedCompanyId;
            emailReferral.lang = "en";

            JSONObject emailData = JSONMapper.toJSON(emailReferral);
            json.put("email_referral", emailData);
            voucherService.postSendReferral(json, this, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }





    @Override
    public void onClientSessionEvent(int type, Object args) {
        // Event type 8 starts a fresh voucher fetch. Type 2 clears vouchers and campaign, and each
        // clear sends its own notification.
        if (type == 8) {
           loadVouchersFromServer();
        } else if (type == 2) {
            onSessionClosed();
        }
    }
    private void onSessionClosed() {
        unsetVouchers();
        unsetReferralCamp();
    }
    public boolean hasActivePromoCodes() {
        return this.activePromoCodes;
    }

    @Override
    public void handleSuccess(String method, Object callback, JSONObject data) {
        // Order matters. The promo flag is stored first. setVouchers then notifies listeners while
        // the previous campaign is still set, and the campaign setter notifies them again with the
        // new value. If the vouchers key is missing, a JSONException keeps the old list and skips
        // the callback, but the promo flag has already changed.
        if (JSONClientInterface.Method.GET_VOUCHERS.name.equals(method)) {
            try {
                activePromoCodes = data.optBoolean("active_promo_codes", false);
                setVouchers(data.getJSONArray("vouchers"));
                referralCampaignInfo = null;

                JSONObject jsonCamp = data.optJSONObject("referral_campaign");
                if (jsonCamp != null) {
                    setReferralCampaign(JSONMapper.fromJSON(jsonCamp, CampaignInfo.class));
                } else {
                    unsetReferralCamp();
                }

                if (callback != null && callback instanceof VoucherGetCallback)
                    ((VoucherGetCallback) callback).onSuccess();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The claimed voucher is appended to the cache and listeners are notified before the
        // caller's callback receives it.
        if (JSONClientInterface.Method.POST_CLAIMVOUCHER.name.equals(method)) {
            try {
                Voucher voucher = JSONMapper.fromJSON(data.getJSONObject("voucher"), Voucher.class);
                addVoucher(voucher);


                if (callback != null && callback instanceof VoucherClaimCallback)
                    ((VoucherClaimCallback) callback).onSuccess(voucher);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (JSONClientInterface.Method.POST_SEND_REFERRAL.name.equals(method)) {
            if (callback != null && callback instanceof VoucherService.VoucherSendInviteCallback)
                ((VoucherService.VoucherSendInviteCallback) callback).onSuccess();
        }
    }

    public void setReferralCampaign(CampaignInfo campaignInfo) {
        referralCampaignInfo = campaignInfo;
        notifyListeners();
    }
    public void unsetReferralCamp() {
        setReferralCampaign(null);
    }
    @Override
    public int handleFailure(String method, Object callback, int error) {
        // The cache is emptied only when a VoucherGetCallback was supplied, which the no-argument
        // loadVouchersFromServer always does.
        if (JSONClientInterface.Method.GET_VOUCHERS.name.equals(method)) {
            if (callback != null && callback instanceof VoucherGetCallback) {
                unsetVouchers();
                ((VoucherGetCallback) callback).onFailure(error);
            }
        }
        if (JSONClientInterface.Method.POST_CLAIMVOUCHER.name.equals(method)) {
            if (callback != null && callback instanceof VoucherClaimCallback)
                ((VoucherClaimCallback) callback).onFailure(error);

        }
        if (JSONClientInterface.Method.POST_SEND_REFERRAL.name.equals(method)) {
            if (callback != null && callback instanceof VoucherService.VoucherSendInviteCallback)
                ((VoucherService.VoucherSendInviteCallback) callback).onFailure(error);
        }
        // Returns 0 for every method and error.
        return 0;
    }
}
