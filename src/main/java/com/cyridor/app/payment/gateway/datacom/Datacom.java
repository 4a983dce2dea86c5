/*
 * Registers a card with Datacom by filling in its hosted payment form, then reports token data.
 * init parses the key string as JSON into a DatacomCardToken (page URL and transaction id) and
 * lists six accepted card types. registerCard converts the expiry on the calling thread and
 * snapshots the token as JSON. It then runs DatacomCardRegister on a new thread and calls
 * CardTokenizerCallback from that thread. A null result from the register step is turned into an
 * exception, so every failure reaches onFailure.
 */
package com.cyridor.app.payment.gateway.datacom;

import android.app.Activity;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.ClientSessionManager;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.payment.gateway.CardTokenizerCallback;
import com.cyridor.app.payment.gateway.GatewayId;
import com.cyridor.app.payment.gateway.GatewayInitCallback;
import com.cyridor.app.payment.gateway.PaymentGateway;
import com.cyridor.app.payment.gateway.TokenDataBuilder;
import com.cyridor.app.payment.util.CardTypeParser.CardType;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.devicetracker.datatypes.BaseClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import org.json.JSONObject;

public class Datacom implements PaymentGateway {
	
	public static final String TAG = "Datacom";
	public static final int GATEWAY = GatewayId.DATACOM.getId();
	public static final boolean REQUIRES_CSC = GatewayId.DATACOM.getRequiresCSC();
	
	public HashSet<CardType> cardTypes = new HashSet<CardType>();
	
	CyriDorAppBase mApp;
	PaymentManager mPaymentManager;
	ClientSessionManager mClientSessionManager;

	public Datacom(CyriDorAppBase app) {
		mApp = app;
		mPaymentManager = app.getPaymentManager();
		mClientSessionManager = app.getClientSessionManager();
	}

	@Override
	public void init(Activity activity, String key, GatewayInitCallback callback) throws IOException {
		// A malformed key throws IOException to the caller; the failure callback is not called.
		datacomCardToken = CommonJSONMapper.get().readValue(key, DatacomCardToken.class);		
		
		cardTypes.add(CardType.Visa);
		cardTypes.add(CardType.MasterCard);
		cardTypes.add(CardType.AmericanExpress);
		cardTypes.add(CardType.Discover);
		cardTypes.add(CardType.JCB);
		cardTypes.add(CardType.DinersClub);
		
		callback.gatewayInitialized(this);
	}
	
	/**
	 * Null until init runs, and registerCard depends on init having set it.
	 */
	DatacomCardToken datacomCardToken;
	
	@Override
	public void registerCard(final BaseClient profileClient, final int company,
			final String name, final String cardNumber, String expDate, final String cvv,
			ArrayList<IdCard> idCards, final CardTokenizerCallback callback) {
		try{
			String expYear = null;
			String expMonth = null;
			Calendar cal = Calendar.getInstance();
			// For "03/29" in 2026 this gives expYear "2029" and expMonth "03". A bad format leaves
			// both null, unlike the empty strings used by the Conekta clients.
			if(expDate != null && expDate.length() == 5){ // param validation
				int year = cal.get(Calendar.YEAR);
				int century = (int)(Math.floor(year/100));
				expYear = Integer.toString(century) + expDate.substring(3, 5);
				expMonth = expDate.substring(0,2);
			}	
			final String finalExpYear = expYear;
			final String finalExpMonth = expMonth;
		         
			// Converted before the thread starts, so a failure here is caught by the outer catch.
			final JSONObject datacomTokenJson = JSONMapper.toJSON(datacomCardToken);
			// The register step makes blocking HTTP calls, so it runs off the calling thread. Both
			// callbacks therefore run on this worker thread.
			new Thread(new Runnable(){

				@Override
				public void run() {
					try{
						DatacomCardRegister register =  new DatacomCardRegister(datacomCardToken);
						DatacomCardToken success = register.register(cardNumber, name, finalExpMonth, finalExpYear, cvv);

						if(null == success){							
							throw new Exception("Failed to register datacom card");
						}
						
						// Built from the JSON snapshot taken earlier; the card type is
						// upper-cased.
						JSONObject tokenData = TokenDataBuilder.buildFromDatacom(profileClient, Integer.toString(company), 
								datacomTokenJson, 
								CardType.getCardType(cardNumber, cardTypes).name().toUpperCase(), 
								GATEWAY);
						
						callback.onSuccess(tokenData);
					
					}catch(Exception ex){
						callback.onFailure(ex);
					}
					
				}}).start();
		
		}catch(Exception e){
			callback.onFailure(e);
		}
	}	
	// masks the 5th to 12th characters
	private String maskCardNumber(String cardNumber) {
		// Null and empty input both give "".
		if (cardNumber == null || (cardNumber.length() == 0))	return "";
		StringBuilder sb = new StringBuilder(cardNumber);
		int i = 0;
		boolean dontTouch = true;
		
		// Indices 0–3 and 12 onward are kept. "4111111111111111" becomes "4111XXXXXXXX1111", and
		// an 8-character "12345678" becomes "1234XXXX".
		do {
			if (i > 3) dontTouch = (i >= 12);
			if (!dontTouch) sb.setCharAt(i, 'X');
			i++;
		} while(i < sb.length());
		
		return sb.toString();
	}

	@Override
	public HashSet<CardType> getCardTypes() {
		return cardTypes;
	}

	@Override
	public void setCardTypes(HashSet<CardType> cardTypes) {
		// Replaces the public set that registerCard uses for type detection.
		this.cardTypes = cardTypes;
	}

	@Override
	public boolean requiresCSC() {
		return REQUIRES_CSC;
	}
	
}
