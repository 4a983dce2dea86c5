/*
 * Wraps a FareDiscount whose driver and company parts are thousandths of the fare, and converts it
 * to and from a JSONObject through CommonJSONMapper. Each getter computes its value from those two
 * parts when it is called.
 */
package com.cyridor.devicetracker.datatypes;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.job.fare.FareDiscount;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Discounts implements JSONAble {
    private FareDiscount fareDiscount = new FareDiscount();

    public Discounts() {
    }

    public Discounts(JSONObject json) {
        fromJSON(json);
    }

    @Override
    public void fromJSON(JSONObject json) {
        try {
            // The JSON is turned back into text and mapped whole, so a successful read replaces
            // every field of the discount at once.
            fareDiscount = CommonJSONMapper.get().readValue(json.toString(), FareDiscount.class);
        } catch (IOException e) {
            // keep the previous discount
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(CommonJSONMapper.get().writeValueAsString(fareDiscount));
        } catch (IOException e) {
            // fall back to an empty object
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }

    public boolean hasDiscount() {
        return fareDiscount.driver != 0 || fareDiscount.company != 0;
    }

    public FareDiscount.ApplyStage getApplyStage() {
        return fareDiscount.apply;
    }

    public float getTotalDiscount(float fare) {
        // The shares are summed before scaling: driver 50 and company 25 on a fare of 20 give 75 *
        // 20 / 1000 = 1.5.
        return (fareDiscount.driver + fareDiscount.company) * fare / 1000;
    }

    public float getDriverDiscountRatio() {
        return fareDiscount.driver / 1000f;
    }

    public float getCompanyDiscountRatio() {
        return fareDiscount.company / 1000f;
    }

    public float getDriverDiscount(float fare) {
        return fareDiscount.driver * fare / 1000;
    }

    public float getCompanyDiscount(float fare) {
        return fareDiscount.company * fare / 1000;
    }

    public float getCombined() {

        // This is the combined ratio with no fare applied, so 50 + 25 gives 0.075.
        return (fareDiscount.driver + fareDiscount.company) / 1000f;
    }
}
