/*
 * Carries job offer details as a TYPE_JOBOFFER JSONMessage, using the details' own JSON as the
 * payload. The package-private JSON constructor serves JSONMessage.fromMessage.
 */
package com.cyridor.devicetracker.message;

import com.cyridor.common.job.JobOfferDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class JobOfferMessage extends JSONMessage {
	
	JobOfferDetails jobOffer;
	
	public JobOfferMessage(JobOfferDetails offer) {
		super(TYPE_JOBOFFER);
		jobOffer= offer;
	}

	JobOfferMessage(JSONObject json) throws JSONException {
		super(TYPE_JOBOFFER);
		jobOffer= new JobOfferDetails(json);
	}

	@Override
	JSONObject toJSON() throws JSONException {
		return jobOffer.toJSON();	
	}

	public JobOfferDetails getOffer() {
		return jobOffer;
	}
	
	
}
