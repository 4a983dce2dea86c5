/*
 * One row of the provider list: a provider with the fare, slot, requirements, card processor,
 * payment options and distance that ProviderList attached to it; fare, slot, requirements and
 * payment options may be null.
 */
package com.cyridor.app.managers;

import com.cyridor.datatypes.Provider;
import com.cyridor.devicetracker.tariff.RideFare;
import com.cyridor.datatypes.RideSlot;
import com.cyridor.job.requirement.Requirement;

import java.util.List;

import org.json.JSONObject;

public class ProviderManager$ProviderListItem {
    public Provider mProvider;
    public RideFare mFare;
    public RideSlot mSlot;
    public int mCardPayProcessor;
    public List<Requirement> mReqs;
    public float mDistance;
    public JSONObject mPaymentOptions;

    public ProviderManager$ProviderListItem() {
        mProvider = null;
        mFare = null;
        mSlot = null;
        mCardPayProcessor = 0;
        mReqs = null;
        mDistance = 0.0f;
    }
}
