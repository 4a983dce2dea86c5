/*
 * Same Conekta tokenization flow as the 1.0.0 client, but it sets API version 2.0.0 and tags its
 * tokens with the CONEKTA2 gateway id. init stores the activity, configures the SDK, starts device
 * collection, adds Visa, MasterCard and American Express, and reports to GatewayInitCallback.
 * registerCard converts the expiry, builds a Card, creates a Token and, in the listener, builds
 * token data from the returned id, the card type and the last four digits. Both clients configure
 * Conekta through the same static calls, so whichever init runs last sets the key and version that
 * are in force.
 */
package com.cyridor.app.payment.gateway.conekta2;

import android.app.Activity;
import android.content.Context;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.payment.gateway.CardTokenizerCallback;
import com.cyridor.app.payment.gateway.GatewayId;
import com.cyridor.app.payment.gateway.GatewayInitCallback;
import com.cyridor.app.payment.gateway.PaymentGateway;
import com.cyridor.app.payment.gateway.TokenDataBuilder;
import com.cyridor.app.payment.util.CardTypeParser;
import com.cyridor.app.payment.util.CardTypeParser.CardType;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.devicetracker.datatypes.BaseClient;

import io.conekta.conektasdk.Card;
import io.conekta.conektasdk.Conekta;
import io.conekta.conektasdk.Token;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import org.json.JSONObject;

public class ConektaClient2 extends Conekta implements PaymentGateway {

	/**
	 * Passed into each token built here; it tells these tokens apart from the 1.0.0 client's.
	 */
	public static final int GATEWAY = GatewayId.CONEKTA2.getId();
	public static final boolean REQUIRES_CSC = GatewayId.CONEKTA2.getRequiresCSC();
	
	private static CardTypeParser cardTypeParser =  (new CardTypeParser());
	Context context;
	Activity activity;
	HashSet<CardType> mCardTypes = new HashSet<CardType>();

	public ConektaClient2(CyriDorAppBase app) {
		context = app;
	}

	@Override
	public void init(Activity activity, String pk, GatewayInitCallback callback) {
		try {
			this.activity = activity;
			Conekta.setPublicKey(pk);
			// Changing this string changes the API version used by the SDK for every later token
			// request.
			Conekta.setApiVersion("2.0.0");
			Conekta.collectDevice(activity);
			
			mCardTypes.add(CardType.Visa);
			mCardTypes.add(CardType.MasterCard);
			mCardTypes.add(CardType.AmericanExpress);
			
			// It is inside the try, so an exception thrown by the callback itself also ends in
			// gatewayFailedToInitialize.
			callback.gatewayInitialized(this);

		} catch (Exception e) {
			callback.gatewayFailedToInitialize();
		}
	}
	
	@Override
	public void registerCard(final BaseClient client, final int company,
			String name, final String cardNumber, String expDate, String cvv,
			ArrayList<IdCard> idCards, final CardTokenizerCallback callback) {
		String expYear = "";
		String expMonth = "";
		
		// For "11/27" in 2025, century = 20, which gives expYear "2027" and expMonth "11". A value
		// that is not five characters long sends empty strings to Conekta.
		if(expDate != null && expDate.length() == 5){ // param validation
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int century = (int)(Math.floor(year/100));
			expYear = Integer.toString(century) + expDate.substring(3, 5);
			expMonth = expDate.substring(0,2);
			
		}	
		
		Card cardParam = new Card(name, cardNumber, cvv, expMonth, expYear);
		
		Token token;
		// Falls back to the no-argument Token when init was never given an activity.
		if(activity != null){
			token = new Token(activity);
		}else{
			token = new Token();
		}

		token.onCreateTokenListener(new Token.CreateToken() {
		    @Override
		    public void onCreateTokenReady(JSONObject data) {
				JSONObject tokenData = null;

		    	try{
					String token_id = data.getString("id");
					// The card type is detected against mCardTypes as it stands when the reply
					// arrives, not when registerCard was called.
					CardType cardType = CardType.getCardType(cardNumber, mCardTypes);
					// A card number shorter than four characters throws here and is routed to
					// onFailure.
					String lastFour = cardNumber.substring(cardNumber.length() - 4);
		
					tokenData = TokenDataBuilder.buildFromConekta(client, token_id, cardType.name(), lastFour, GATEWAY, company);
					callback.onSuccess(tokenData);
		    	}catch(Exception ex){
		    		callback.onFailure(ex);
		    	}
		    }
		    
		});
			
		
	
		// Returns before the token exists; the result only arrives through the listener above.
		token.create(cardParam);		
		
	}
	
	@Override
	public HashSet<CardType> getCardTypes() {
		return mCardTypes;
	}
	

	@Override
	public void setCardTypes(HashSet<CardType> cardTypes) {
		// Swaps in the given set; init adds to whichever set is current.
		mCardTypes = cardTypes;
	}

	@Override
	public boolean requiresCSC() {
		return REQUIRES_CSC;
	}
	
	

}
