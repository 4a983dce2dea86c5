/*
 * Turns numeric server codes into string resource IDs for offer replies, job states and booker
 * errors. init() fills three static maps and must run before any getter; until it does, every
 * lookup returns 0. Each getter returns 0 for a code that is not mapped, so callers must treat 0
 * as "no text". getExtendedJobStateToResId chooses active, cancelled or closed text from the
 * status bits. For an active job with a nonzero state it delegates to getJobStateResId.
 */
package com.cyridor.app.activity.util;

import com.cyridor.devicetracker.datatypes.BaseJob;
import com.cyridor.taxisaintjean.app.R;

import java.util.HashMap;

public class TextResUtils {

    static HashMap<Integer, Integer> sOfferReplyResIds = new HashMap<Integer, Integer>();
    static HashMap<Integer, Integer> sJobStateResIds = new HashMap<Integer, Integer>();
    static HashMap<Integer, Integer> sBookerErrorResIds = new HashMap<Integer, Integer>();
    
    
    /**
     * Calling it again just writes the same entries over themselves. The plain HashMaps are not
     * synchronized, so init should finish before other threads read them.
     */
    public static void init() {

        sOfferReplyResIds.put(2, R.string.offer_reply_timeout);
        sOfferReplyResIds.put(3, R.string.offer_reply_clientcancel);
        sOfferReplyResIds.put(4, R.string.offer_reply_assignedtoother);
        sOfferReplyResIds.put(10, R.string.offer_reply_declined);
        sOfferReplyResIds.put(11, R.string.offer_reply_notavailable);
        sOfferReplyResIds.put(12, R.string.offer_reply_toofaraway);

        sJobStateResIds.put(0, R.string.job_state_inactive);
        sJobStateResIds.put(1, R.string.job_state_callout);
        sJobStateResIds.put(2, R.string.job_state_waiting);
        sJobStateResIds.put(3, R.string.job_state_pob);
        sJobStateResIds.put(4, R.string.job_state_delivered);

        // The booker codes after 0 are written in decimal: 65536 through 524288 are 0x10000
        // through 0x80000, one step of 0x10000 each.
        sBookerErrorResIds.put(0, R.string.booker_error_unknown);
        sBookerErrorResIds.put(262144, R.string.booker_error_too_short_notice);
        sBookerErrorResIds.put(327680, R.string.booker_error_too_long_notice);
        sBookerErrorResIds.put(393216, R.string.booker_error_route_too_long);
        sBookerErrorResIds.put(458752, R.string.booker_error_no_available_vehicle);
        sBookerErrorResIds.put(524288, R.string.booker_error_outside_operating_hours);
        sBookerErrorResIds.put(131072, R.string.booker_error_multiple_active_job);
        sBookerErrorResIds.put(196608, R.string.booker_error_multiple_asap_job);
        sBookerErrorResIds.put(65536, R.string.booker_error_incomplete_job);
    }
    
    /**
     * Boxes the int code for the lookup; unknown codes, such as 5, give 0.
     */
    public static int getOfferReplyResId(int code) {
        Integer resIdObject = sOfferReplyResIds.get(code);
        return resIdObject != null ? (resIdObject).intValue() : 0;
    }
    
    public static int getJobStateResId(int state) {
        Integer resIdObject = sJobStateResIds.get(state);
        return resIdObject != null ? (resIdObject).intValue() : 0;
    }
    
    public static int getBookerErrorResId(int error) {
        Integer resIdObject = sBookerErrorResIds.get(error);
        return resIdObject != null ? (resIdObject).intValue() : 0;
    }
    
    /**
     * Checks the active bit first, so it wins when cancel bits are also set. Example: mStatus
     * 0x10000 with mState 0 and mAssignedVehicle 7 gives job_vehicle_assigned. The same status
     * with mState 2 gives job_state_waiting.
     */
    public static int getExtendedJobStateToResId(BaseJob.State state) {
        // active status bit
        if((state.mStatus & 0x10000) != 0) {
            // A nonzero state that is not in the map, such as 9, returns 0 rather than falling
            // back to the vehicle texts.
            if(state.mState != 0) {
                return getJobStateResId(state.mState);
            } else if (state.mAssignedVehicle != 0) {
                return R.string.job_vehicle_assigned;
            } else {
                return R.string.job_vehicle_unassigned;
            }
        // any of the cancelled status bits
        } else if((state.mStatus & 0xe0000) != 0) {
            // Reached for 0x20000, 0x40000 or 0x80000; for example 0x40000 & 0xe0000 = 0x40000,
            // which is nonzero.
            return R.string.job_status_canceled;
        } else {
            // Reached when neither the active bit nor any cancel bit is set, including mStatus 0.
            return R.string.job_status_closed;
        }
    }
    
    
}
