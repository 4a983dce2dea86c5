/*
 * Sends user account requests, such as register, login, logout, profile update, phone
 * verification, favorites, vouchers, referrals and Facebook linking, to the user service path
 * through the inherited doGet and doPost. Most methods forward a JSONObject the caller built,
 * unchanged; getUsername and getFavorites build their own bodies carrying an MD5 digest as a hex
 * string. The three voucher methods pass their callback object in the user-data position.
 */
package com.cyridor.services;

import com.cyridor.devicetracker.Utils;
import com.cyridor.devicetracker.datatypes.DeviceSession;
import com.cyridor.devicetracker.datatypes.Digester;
import com.cyridor.devicetracker.protocol.json.JSONClientInterface;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.JSONTCService;
import com.cyridor.web.NetErrorHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientService extends JSONTCService implements JSONClientInterface, VoucherService {
	
	public ClientService(NetErrorHandler errorHandler) {
		super(errorHandler);
	}
	
	public void postRegister(JSONObject data, JSONResponseListener response, Object userData) {
		doPost(Method.POST_REGISTER.name,data,response,userData);
	}

	/**
	 * The digest covers the message id as a 4-byte big-endian int followed by the session salt
	 * bytes; the body sends msgid, session id and the hex digest, with no user data.
	 */
	public void getUsername(DeviceSession session, int msgId, JSONResponseListener response) {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			dataStream.writeInt(msgId);
			dataStream.write(session.mSalt);
			// Closing flushes the data stream so every written byte is in byteStream before it is
			// read.
			dataStream.close();
			
			byte[] digest = Digester.INSTANCE.getMD5Digest(byteStream.toByteArray());
			byteStream.close();
			
			JSONObject data = new JSONObject();
			data.put("msgid", msgId);
			data.put("sid",session.mId);
			data.put("digest", Utils.byteArrayToHexString(digest));

			// A JSONException or IOException is only printed, and no request is sent.
			doGet(Method.GET_USERNAME.name,data,response,null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void postSetFavorites(JSONObject data, JSONResponseListener response, Object userData) {
		doPost(Method.POST_SETFAVORITES.name,data, response, userData);
	}

	public void getFavorites(DeviceSession session, int msgId, JSONResponseListener response) {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			// Digest of an empty payload; session and message id are not included
			dataStream.close();
			
			byte[] digest = Digester.INSTANCE.getMD5Digest(byteStream.toByteArray());
			byteStream.close();
			// The body carries only the digest; there is no user data either.
			JSONObject data = new JSONObject();
			data.put("digest", Utils.byteArrayToHexString(digest));

			
			doGet(Method.GET_FAVORITES.name,data,response,null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getServiceURL() {
		// All requests from this service go to the user path resolved by ServiceSetup.
		return ServiceSetup.getURL("/TaxiServer/user");

	}

	public void doLogout(JSONResponseListener response, Object userData) {
		JSONObject data = new JSONObject();
		// Logout sends an empty body.
		doPost(Method.POST_LOGOUT.name, data, response, userData);
	}
	
	public void doPasswordResetCodeRequest(JSONObject data,
			JSONResponseListener response, Object userData) {
		doPost(Method.POST_REQUESTPWDRESETCODE.name, data, response, userData);
	}

	public void postUpdateProfile(JSONObject data,
			JSONResponseListener response, Object userData) {
		doPost(Method.POST_UPDATEPROFILE.name, data, response, userData);
	}

	public void doLogin(JSONObject data, JSONResponseListener response,
			Object userData) {
		doPost(Method.POST_LOGIN.name, data, response, userData);
		
	}

	public void postVerifyPhone(JSONObject data,
			JSONResponseListener response, Object userData) {
		doPost(Method.POST_VERYPHONE.name, data, response, userData);
	}

	public void postRequestSMSCode(JSONObject data,
			JSONResponseListener response, Object userData) {
		doPost(Method.POST_REQUESTACTIVATIONCODE.name, data, response, userData);
	}

	@Override
	public void postClaimVoucher(JSONObject data, JSONResponseListener response,
			VoucherClaimCallback callback) {
		// The claim callback goes where other methods pass user data.
		doPost(Method.POST_CLAIMVOUCHER.name, data, response, callback);
	}

	@Override
	public void doGetVouchers(JSONResponseListener response,
			VoucherGetCallback callback) {
		JSONObject data = new JSONObject();
		// Vouchers are fetched with an empty body, and the callback fills the user-data position.
		doGet(Method.GET_VOUCHERS.name, data, response, callback);
	}

	@Override
	public void postSendReferral(JSONObject data,
			JSONResponseListener response,
			VoucherSendInviteCallback callback) {
		// The referral callback travels in the user-data position, like the other voucher calls.
		doPost(Method.POST_SEND_REFERRAL.name, data, response, callback);
	}

	public void doLoginFacebook(JSONObject data, JSONResponseListener response,
			Object userData) {
		doPost(Method.POST_LOGIN_FACEBOOK.name, data, response, userData);
	}

	public void doLinkFacebook(JSONObject data, JSONResponseListener response,
			Object userData) {
		doPost(Method.POST_LINK_FACEBOOK.name, data, response, userData);
	}

	public void getFacebookClientStub(JSONObject data,
			JSONResponseListener response, Object userData) {
		doGet(Method.GET_FACEBOOK_CLIENT_STUB.name, data, response, userData);
	}


}
