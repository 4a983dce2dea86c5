/*
 * Holds the vehicle capability data from a caps response and derives one summary per vehicle type
 * from it. ProviderManager clears it and sets loading before sending the request, then passes the
 * response object to updateProviderCaps, which rebuilds every list from scratch. The summaries
 * feed the UI wrappers, the maximum-count getters and default vehicle selection, while the raw
 * caps back the per-provider and any-provider fit checks.
 */
package com.cyridor.app.managers;

import android.util.Log;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.fragment.adapter.VehicleTypesRecyclerAdapter$VehicleTypeWrapper;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.common.data.provider.ProviderCaps;
import com.cyridor.common.data.vehicle.VehicleType;
import com.cyridor.common.data.vehicle.VehicleVersion;
import com.cyridor.datatypes.Provider;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderManager$ProviderCapacities {
    /**
     * Owning manager, used for its context, app and booking manager.
     */
    final ProviderManager manager;
    public long timestamp;
    public ArrayList<ProviderCaps> allProviderCaps;
    public ArrayList<Provider> allProviders;
    public ArrayList<ProviderManager$ProviderCapacities$ProviderCapSummary> providerCapSummaries;
    public ArrayList<VehicleTypesRecyclerAdapter$VehicleTypeWrapper> vehicleTypeWrappers;
    /**
     * ProviderManager sets this true while a caps request is in flight and false on its response
     * or failure; nothing in this class changes it.
     */
    public boolean loading;


    public ProviderManager$ProviderCapacities(ProviderManager manager) {
        this.manager = manager;
        timestamp = 0;
        allProviderCaps = new ArrayList<>();
        allProviders = new ArrayList<>();
        providerCapSummaries = new ArrayList<>();
        vehicleTypeWrappers = new ArrayList<>();
        loading = false;
    }

    /**
     * Empties all four lists in place, so list objects handed out earlier stay the same but become
     * empty; the timestamp is left as it is.
     */
    public void clearProviderCaps() {
        allProviderCaps.clear();
        allProviders.clear();
        providerCapSummaries.clear();
        vehicleTypeWrappers.clear();
    }

    public void updateProviderCaps(JSONObject jobj) {

        // The timestamp is 0 when the response has no ts field.
        timestamp = jobj.optLong("ts", 0);
        ProviderCaps capsJson;
        // Earlier caps are dropped first so that repeated responses do not accumulate summaries.
        clearProviderCaps();
        JSONArray pcaps = jobj.optJSONArray("pcaps");

        try {
            Log.d("TES", "Received " + pcaps.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < pcaps.length(); i++) {
            capsJson = JSONMapper.fromJSON(pcaps.optJSONObject(i), ProviderCaps.class);
            allProviderCaps.add(capsJson);
        }
        JSONArray providers = jobj.optJSONArray("providers");
        for (int i = 0; i < providers.length(); i++) {
            Provider prov = new Provider();
            prov.fromJSON(providers.optJSONObject(i));
            allProviders.add(prov);
        }
        // Shared summary for type 0. It enters the list only when some provider lists a vehicle
        // type with id 0, but its counts are raised by every version of every kept provider that
        // has at least one vehicle type.
        ProviderManager$ProviderCapacities$ProviderCapSummary any = new ProviderManager$ProviderCapacities$ProviderCapSummary(this);
        any.name = manager.mContext.getResources().getString(R.string.vehicle_type_unspecified);
        for (ProviderCaps providerCaps : allProviderCaps) {
            // In branded builds a provider is skipped when a configured provider index or company
            // id is positive and differs from the caps entry; a setting of 0 or less disables that
            // filter.
            if (CyriDorAppSettings.isBranded) {
                // Only display provider-specific caps for branded apps
                if ((CyriDorAppSettings.brandedProviderIdx > 0 && CyriDorAppSettings.brandedProviderIdx != providerCaps.pidx)
                        || (CyriDorAppSettings.brandedCompanyId > 0 && CyriDorAppSettings.brandedCompanyId != providerCaps.company_id))
                    continue;
            }
            for (VehicleType type : providerCaps.vehicle_types) {
                ProviderManager$ProviderCapacities$ProviderCapSummary newSummary = new ProviderManager$ProviderCapacities$ProviderCapSummary(this);
                newSummary.type = type.id;
                newSummary.name = type.name;
                // A type id of 0 is replaced by the shared summary, so the name from this vehicle
                // type is not used.
                if (newSummary.type == 0) {
                    newSummary = any;
                }
                // contains compares by type; when the type is already listed, the listed instance
                // is looked up so counts merge into it rather than into the new object.
                if (!providerCapSummaries.contains(newSummary)) {
                    providerCapSummaries.add(newSummary);
                } else {
                    for (ProviderManager$ProviderCapacities$ProviderCapSummary providerCapSummary : providerCapSummaries) {
                        if (newSummary.equals(providerCapSummary)) {
                            newSummary = providerCapSummary;
                            break;
                        }
                    }
                }
                // Each summary keeps the highest seats, luggage and wheelchair counts over
                // matching versions across providers. Example: provider A has a type 2 version
                // with 4 seats and provider B one with 6 seats, so the type 2 summary ends with 6.
                for (VehicleVersion version : providerCaps.vehicle_versions) {
                    if (version.type == newSummary.type) {
                        if (newSummary.seats < version.seats) {
                            newSummary.seats = version.seats;
                        }
                        if (newSummary.luggage < version.luggage) {
                            newSummary.luggage = version.luggage;
                        }
                        if (newSummary.wc < version.wc) {
                            newSummary.wc = version.wc;
                        }
                    }
                    if (any.seats < version.seats) {
                        any.seats = version.seats;
                    }
                    if (any.luggage < version.luggage) {
                        any.luggage = version.luggage;
                    }
                    if (any.wc < version.wc) {
                        any.wc = version.wc;
                    }
                }
            }
        }
        // One wrapper per summary, in the same order as providerCapSummaries.
        for (ProviderManager$ProviderCapacities$ProviderCapSummary sac : providerCapSummaries) {
            vehicleTypeWrappers.add(new VehicleTypesRecyclerAdapter$VehicleTypeWrapper(sac));
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Returns null when no vehicle type is selected or no caps entry has the given provider index;
     * otherwise the first caps entry with that index decides, through the selected summary's check
     * with the booking's passengers, bags and wheelchairs.
     */
    public String isVehicleTypeSupported(long providerIdx) {
        BookingManager bookingManager = manager.mApp.getBookingManager();
        if (bookingManager.getVehicleType() != null) {
            for (ProviderCaps cap : allProviderCaps) {
                if (cap.pidx == providerIdx) {
                    return bookingManager.getVehicleType().isValidForProviderCaps(cap, bookingManager.getPassengers(), bookingManager.getBags(), bookingManager.getWheelchairs());
                }
            }
        }
        //Compatible for unlisted Provider Vehicle Queries
        return null;
    }

    /**
     * Largest seat count over all summaries, or 0 when there are none; the bag and wheelchair
     * getters below work the same way on their own field.
     */
    public int getMaximumPassengers() {
        int maxSeats = 0;
        for (ProviderManager$ProviderCapacities$ProviderCapSummary summary : providerCapSummaries) {
            maxSeats = maxSeats < summary.seats ? summary.seats : maxSeats;
        }
        return maxSeats;
    }

    public int getMaximumBags() {
        int maxBags = 0;
        for (ProviderManager$ProviderCapacities$ProviderCapSummary summary : providerCapSummaries) {
            maxBags = maxBags < summary.luggage ? summary.luggage : maxBags;
        }
        return maxBags;
    }

    public int getMaximumWheelchairs() {
        int maxWheelchairs = 0;
        for (ProviderManager$ProviderCapacities$ProviderCapSummary summary : providerCapSummaries) {
            maxWheelchairs = maxWheelchairs < summary.wc ? summary.wc : maxWheelchairs;
        }
        return maxWheelchairs;
    }

    /**
     * Matches by type only, through ProviderCapSummary.equals.
     */
    public boolean hasVehicleType(ProviderManager$ProviderCapacities$ProviderCapSummary vehicleType) {
        return providerCapSummaries.contains(vehicleType);
    }

    /**
     * True when some version of some provider's caps has the requested type, or any type when type
     * is 0, with at least the requested seats and luggage; wheelchairs are not checked. Example:
     * type 0, 5 seats and 2 bags succeed on a version of any type with 6 seats and 3 bags.
     */
    public boolean hasValidVehicleType(int type, int seats, int luggage) {
        for (ProviderCaps cap : allProviderCaps) {
            for(VehicleVersion version : cap.vehicle_versions) {
                if (!(version.type == type || type == 0)) continue;
                if (seats > version.seats) continue;
                if (luggage > version.luggage) continue;
                return true;
            }
        }
        return false;
    }

}
