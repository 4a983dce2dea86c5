/*
 * Builds JSON request bodies for booking and cancelling jobs, offers, ratings, receipts, drivers
 * and vehicle lookups, and hands each to the inherited doGet or doPost with a method name, the
 * listener and caller data. Requests go to the URL ServiceSetup builds for the booker path. Most
 * methods catch a JSONException raised while building, print it (some also save it through
 * CustomExceptionHandler) and send nothing, so the listener hears nothing from this code;
 * postRequestEmailReceipt and getJobTrackerToken call handleFailure instead, and
 * getValidatePayInstruction rethrows.
 */
package com.cyridor.services;

import android.util.Log;

import com.cyridor.app.util.CustomExceptionHandler;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.common.data.job.extra.ClientPaymentInfo;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.JobRating;
import com.cyridor.devicetracker.protocol.json.JSONBookerInterface;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.JSONTCService;
import com.cyridor.web.NetErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookerService extends JSONTCService implements JSONBookerInterface {
	
	public BookerService(NetErrorHandler errorHandler) {
		super(errorHandler);
	}

	public void postAddJob(JSONObject jobJSON, JSONObject paymentJSON,
			JSONObject sessionJSON, JSONResponseListener response,
			Object userData) {
		try {
			JSONObject data = new JSONObject();
			data.put("job",jobJSON);
			data.put("sts", sessionJSON);
			// putOpt adds payment only when it is non-null, so without payment info the body
			// simply lacks that key.
			data.putOpt("payment", paymentJSON);
			doPost(Method.POST_ADDJOB.name, data, response, userData);
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same body as the shorter overload, plus share_criteria and notify.
	 */
	public void postAddJob(JSONObject jobJSON, JSONObject shareCriteria,
			JSONObject paymentJSON, JSONObject notify, JSONObject sessionJSON,
			JSONResponseListener response, Object userData) {
		try {
			JSONObject data = new JSONObject();
			data.put("job",jobJSON);
			data.put("sts", sessionJSON);
			data.putOpt("payment", paymentJSON);
			data.put("share_criteria", shareCriteria);
			data.put("notify", notify);
			doPost(Method.POST_ADDJOB.name, data, response, userData);
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	public void postCancelJob(long jobid, JSONResponseListener response,
			Object userData) {
		try {
			JSONObject data = new JSONObject();
			data.put("jid",jobid);
			doPost(Method.POST_CANCELJOB.name,data,response,userData);
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The caller supplies ts already in minutes; it is sent unchanged.
	 */
	public void getOpenJobs(long timestamp_minutes, JSONResponseListener response, Object userData) {
		try {
			JSONObject data = new JSONObject();
			data.put("ts",timestamp_minutes);
			doGet(Method.GET_OPENJOBS.name,data,response,userData);
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The body is empty, so nothing can throw JSONException and no try is needed.
	 */
	public void getOpenJobTimes(JSONResponseListener response, Object userData) {
		JSONObject data = new JSONObject();
		doGet(Method.GET_OPENJOBTIMES.name,data,response,userData);
	}
	
	public void getPendingJob(long accountId, long apptimestamp, long timestamp,
			JSONResponseListener response, Object userData) {
		try {
			JSONObject data = new JSONObject();
			// An account id of 0 counts as absent and is left out.
			if(accountId!=0)
				data.put("ajib",accountId);
			// ajts goes in only when it differs from ts; e.g. apptimestamp 100 and timestamp 100
			// sends just ts.
			if(apptimestamp!=timestamp)
				data.put("ajts",apptimestamp);
			data.put("ts",timestamp);
			doGet(Method.GET_PENDINGJOB.name,data,response,userData);
		}catch(JSONException e) { e.printStackTrace(); }
	}
	
	/**
	 * Flattens a company-to-vehicle-id map into a co array of {cid, vids} objects; an empty map
	 * sends an empty co array, a null id list throws NullPointerException, and no user data is
	 * passed.
	 */
	public void getAssignedVehicleInfos(
			HashMap<Integer, ArrayList<Integer>> companyVehicleMap,
			JSONResponseListener response) {
		try {
			JSONArray companyArray = new JSONArray();
			for(Map.Entry<Integer,ArrayList<Integer>> entry : companyVehicleMap.entrySet()) {
				JSONObject company = new JSONObject();
				JSONArray vidArray = new JSONArray();
				company.put("cid", entry.getKey());
				// vids is attached before it is filled; the body holds the same array object, so
				// the puts below still show up in it.
				company.put("vids", vidArray);
				for(Integer vid : entry.getValue()) {
					vidArray.put(vid);
				}
				companyArray.put(company);
			}
			JSONObject data = new JSONObject();
			data.put("co", companyArray);
			doGet(Method.GET_ASSIGNEDVEHICLEINFOS.name,data,response,null);
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	public void postOfferJob(int offerId, ClientJob newJob, int offerCid,int offerVid, 
			JSONObject sessionJSON,JSONResponseListener response,Object userData) {
		try {
			JSONObject data = new JSONObject();
			// An offerId of 0 and a null newJob are each left out of the body; cid, vid and sts
			// are always sent.
			if(offerId!=0)
				data.put("offerid",offerId);
			if(newJob!=null)
				data.put("job",newJob.toJSON());
			data.put("cid",offerCid);
			data.put("vid",offerVid);
			data.put("sts", sessionJSON);
			doPost(Method.POST_OFFERJOB.name, data, response, userData);
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	public void postCancelOffer(int offerId, JSONResponseListener response,Object userData) {
		try {
			JSONObject data = new JSONObject();
			data.put("offerid",offerId);
			doPost(Method.POST_CANCELOFFER.name, data, response, userData);
		}catch(JSONException e) {
			e.printStackTrace();
		}
	} 
	
	public void getJobVehicle(long jobId, JSONResponseListener response,
			Object userData) {
		try {
			JSONObject data = new JSONObject();
			data.put("jobid",jobId);
			doGet(Method.GET_JOBVEHICLE.name, data, response, userData);
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	public void getClosedJobs(JSONResponseListener response, Object userData) {
		JSONObject data = new JSONObject();
		doGet(Method.GET_CLOSEDJOBS.name,data,response, userData);
	}


	/**
	 * The rating is wrapped in a JobRating and turned into JSON by JSONMapper under the job_rating
	 * key.
	 */
	public void postSetJobRating(long job_id, int rating, String comment,
			JSONResponseListener response, Object userData) {
		JobRating jobRating = new JobRating();
		jobRating.job_id = job_id;
		jobRating.rating = rating;
		jobRating.comment = comment;
		
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("job_rating", JSONMapper.toJSON(jobRating));
			doPost(Method.POST_SETJOBRATING.name,jsonData,response,userData);
		} catch (JSONException e) {
			e.printStackTrace();
			CustomExceptionHandler.saveException(e);
		}
	}


	public void getJobRating(long job_id, JSONResponseListener response,
			Object userData) {
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("job_id", job_id);
			doGet(Method.GET_JOBRATING.name,jsonData,response,userData);
		} catch (JSONException e) {
			e.printStackTrace();
			CustomExceptionHandler.saveException(e);
		}
	}

	@Override
	protected String getServiceURL() {
		// Every request from this service goes to the booker path resolved by ServiceSetup.
		return ServiceSetup.getURL("/TaxiServer/booker");
	}
	
	public void getDriver(long job_id, JSONResponseListener response,
			Object userData) {
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("job_id", job_id);
			doGet(Method.GET_JOB_DRIVER.name,jsonData,response,userData);
		} catch (JSONException e) {
			e.printStackTrace();
			CustomExceptionHandler.saveException(e);
		}
	}

	public void getDriverAvatar(int driver_id, JSONResponseListener response,
			Object userData) {
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("driver_id", driver_id);
			doGet(Method.GET_DRIVER_AVATAR.name,jsonData,response,userData);
		} catch (JSONException e) {
			e.printStackTrace();
			CustomExceptionHandler.saveException(e);
		}
	}

	public void postRequestEmailReceipt(long job_id, long order_id,
			JSONResponseListener response, Object userData) {
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("job_id", job_id);
			jsonData.put("order_id", order_id);
			doPost(Method.POST_EMAIL_RECEIPT.name, jsonData, response, userData);
		} catch (JSONException e) {
			e.printStackTrace();
			CustomExceptionHandler.saveException(e);
			// A build failure is reported as a failure with null user data and code 0, not the
			// caller's userData.
			response.handleFailure(Method.POST_EMAIL_RECEIPT.name, null, 0);
		}
	}
	
	/**
	 * JSON errors reach the caller here because the catch rethrows; the method name is a literal
	 * string, not a Method entry.
	 */
	public void getValidatePayInstruction(
			ClientPaymentInfo paymentInfo,
			long companyId,
			JSONResponseListener response,
			Object userData) throws JSONException {
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("pay_info",JSONMapper.toJSON(paymentInfo));
			jsonData.put("company_id", companyId);
			doGet("validate_pay_instruction", jsonData, response, userData);
		} catch (JSONException e) {
			throw e;
		}
	}

	public void getJob(long jobid, JSONResponseListener response,
			Object userData) {
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("id", jobid);
			doGet(Method.GET_JOB.name, jsonData, response, userData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getFareReceipt(long job_id, long order_id,
			JSONResponseListener response, Object userData) {
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("job_id", job_id);
			jsonData.put("order_id", order_id);
			// ts is always sent as 0.
			jsonData.put("ts", 0);
			
			// Logs the full request body at debug level.
			Log.d("BookerService", "getFareReceipt jsonData " +jsonData.toString());
			
			doGet(Method.GET_FARE_RECEIPT.name, jsonData, response, userData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public void getJobTrackerToken(long job_id,
			JSONResponseListener response, Object userData) {
		
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("job_id", job_id);
			doGet(Method.GET_JOB_TRACKER_TOKEN.name, jsonData, response, userData);
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A build failure is reported to the listener with the caller's user data and code 0.
			response.handleFailure(Method.GET_JOB_TRACKER_TOKEN.name, userData, 0);
		}
	}
}
