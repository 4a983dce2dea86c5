/*
 * Holds the provider search results and their load status, built from a query response.
 * ProviderManager calls setProvidersFromJSONResponse, which attaches per-provider fares, slots,
 * requirements, card processors and payment options to each provider entry and then notifies
 * listeners. setStatus reports each status change through the manager. The splash index and
 * reference time come from the same response.
 */
package com.cyridor.app.managers;

import com.cyridor.datatypes.Provider;
import com.cyridor.devicetracker.tariff.RideFare;
import com.cyridor.datatypes.RideSlot;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.geo.GeoPoint;
import com.cyridor.job.requirement.Requirement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderManager$ProviderList {
    /**
     * Status values passed to onListStatusUpdate listeners.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_CONNECTION_ERROR = 2;

    final ProviderManager manager;

    private int mStatus;
    List<ProviderManager$ProviderListItem> mListItems;
    private long mReferenceTime;
    /**
     * -1 means no splash; ProviderManager.blockSplash also resets it to -1 directly.
     */
    int mSplashIndex;

    public ProviderManager$ProviderList(ProviderManager manager) {
        this.manager = manager;
        mStatus = STATUS_OK;
        mSplashIndex = -1;
        // Until a response arrives, the reference time is the server clock at construction.
        mReferenceTime = ClientSessionManager.serverTimeMillis();
        mListItems = new ArrayList<>();
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Every call notifies status listeners, even when the status does not change.
     */
    final void setStatus(int s) {
        mStatus = s;

        manager.notifyStatusUpdate();
    }

    /**
     * Returns the live list; clearProviders empties it in place, while
     * setProvidersFromJSONResponse assigns a new list, so a list fetched earlier keeps the old
     * items.
     */
    public List<ProviderManager$ProviderListItem> getItems() {
        return mListItems;
    }

    public int getSplashIndex() {
        return mSplashIndex;
    }

    public long getReferenceTime() {
        return mReferenceTime;
    }


    final void clearProviders() {
        mListItems.clear();
    }

    /**
     * Throws JSONException if providers is missing, before any state changes. Fares, slots and
     * requirements are keyed by provider id, while card processors and payment options are keyed
     * by provider index written as a string.
     */
    final void setProvidersFromJSONResponse(JSONObject data) throws JSONException {
        JSONArray ps = data.getJSONArray("providers");
        JSONArray fs = data.optJSONArray("fares");

        mSplashIndex = data.optInt("splash", -1);
        mReferenceTime = data.optLong("ts", ClientSessionManager.serverTimeMillis());

        JSONArray infos = data.optJSONArray("infos");

        mListItems = new ArrayList<ProviderManager$ProviderListItem>();


        Map<Long, RideFare> fareMap = new HashMap<Long, RideFare>();
        Map<Long, RideSlot> slotMap = new HashMap<Long, RideSlot>();
        Map<Long, List<Requirement>> reqMap = new HashMap<Long, List<Requirement>>();

        if (infos != null) {
            for (int i = 0; i < infos.length(); i++) {
                JSONObject pinfo = infos.getJSONObject(i);
                RideFare f = RideFare.createFromJSON(pinfo.optJSONObject("fare"));
                RideSlot slot = RideSlot.createFromJSON(pinfo.optJSONObject("slot"));
                JSONObject reqM = pinfo.optJSONObject("req");
                // optLong gives 0 when the info has no provider id.
                long providerId = pinfo.optLong(RideFare.JS_PROVIDERID);

                // A fare with price 0 is not stored, so that provider's item gets a null fare.
                if (f != null && f.mPrice != 0) {
                    f.mProviderId = providerId;
                    fareMap.put(f.mProviderId, f);
                }

                if (slot != null) {
                    slot.mProviderId = providerId;
                    slotMap.put(slot.mProviderId, slot);
                }

                if (reqM != null) {
                    JSONArray regA = reqM.optJSONArray("r");
                    if (regA != null) {
                        List<Requirement> reqA = new ArrayList<Requirement>();
                        for (int ri = 0; ri < regA.length(); ri++) {
                            JSONObject r = regA.getJSONObject(ri);
                            Requirement rq = Requirement.createFromJSON(r);
                            if (rq != null) {
                                reqA.add(rq);
                            }
                        }
                        // Requirements that fail to parse are dropped; an empty list is still
                        // stored when none parse.
                        reqMap.put(providerId, reqA);
                    }
                }
            }
        }

        JSONObject cardpay = data.optJSONObject("cardpay");
        JSONObject cardProcessorsForProviders = null;

        if (cardpay != null) {
            cardProcessorsForProviders = cardpay.optJSONObject("pidx_to_proc");
        }

        JSONObject pidxToPaymentOptions = data.optJSONObject("pidx_to_payment_options");

        // Distances are measured from the last query location, or from a default Coords when no
        // query has been sent.
        GeoPoint center = null;
        if (manager.mLastQuery != null) {
            center = new GeoPoint(manager.mLastQuery.location, 0, 0);
        } else {
            center = new GeoPoint(new Coords(), 0, 0);
        }

        for (int i = 0; i < ps.length(); i++) {
            ProviderManager$ProviderListItem item = new ProviderManager$ProviderListItem();
            JSONObject providerJson = ps.getJSONObject(i);
            // When the manager has a positive company id or provider index, providers with another
            // value are left out.
            if (manager.mCompanyId > 0 && providerJson.optInt("did") != manager.mCompanyId) {
                continue;
            }
            if (manager.mProviderIdx > 0 && providerJson.optInt("idx") != manager.mProviderIdx) {
                continue;
            }
            item.mProvider = new Provider();
            item.mProvider.fromJSON(providerJson);

            item.mFare = fareMap.get(item.mProvider.mId);
            item.mSlot = slotMap.get(item.mProvider.mId);
            item.mReqs = reqMap.get(item.mProvider.mId);

            Integer cardProcessor = null;
            if (cardProcessorsForProviders != null) {
                // A provider absent from the processor map gets 0; with no map at all,
                // cardProcessor stays null and becomes 0 below.
                cardProcessor = cardProcessorsForProviders.optInt(Integer.toString(item.mProvider.mIdx), 0);
            }

            if (pidxToPaymentOptions != null) {
                JSONObject jPaymentOptions = pidxToPaymentOptions.optJSONObject(Integer.toString(item.mProvider.mIdx));
                if (jPaymentOptions != null) {
                    // Payment options stay null unless the provider index has an entry with a
                    // types object.
                    item.mPaymentOptions = jPaymentOptions.optJSONObject("types");
                }
            }

            item.mCardPayProcessor = (cardProcessor != null) ? cardProcessor : 0;
            item.mDistance = center.distanceTo(item.mProvider.mLocation);
            mListItems.add(item);
        }
        manager.refreshStoredProviders(mListItems);

        // Listeners get the new list here; the status OK notice follows in
        // ProviderManager.onResponseReceived after this returns.
        manager.notifyProvidersUpdated();
    }


}
