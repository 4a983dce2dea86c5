/*
 * Tokenizes a card through the Conekta SDK with API version 1.0.0 and passes the result to the app
 * as token data. init must run first. It sets the public key and API version, starts device
 * collection on the activity, fills the accepted card types and reports through
 * GatewayInitCallback. registerCard then builds a Conekta Card from the form fields and asks a
 * Token to create it. The SDK's listener turns the returned id, the detected card type and the
 * last four digits into token data for CardTokenizerCallback. The accepted-type set is shared by
 * init, the listener and the getter and setter.
 */
package com.cyridor.app.payment.gateway.conekta;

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

public class ConektaClient extends Conekta implements PaymentGateway {

	/**
	 * This gateway id is passed into every token built by this class, which lets a stored card be
	 * tied back to this gateway.
	 */
	public static final int GATEWAY = GatewayId.CONEKTA.getId();
	public static final boolean REQUIRES_CSC = GatewayId.CONEKTA.getRequiresCSC();
	
	private static CardTypeParser cardTypeParser =  (new CardTypeParser());
	Context context;
	Activity activity;
	HashSet<CardType> mCardTypes = new HashSet<CardType>();

	public ConektaClient(CyriDorAppBase app) {
		context = app;
	}

	@Override
	public void init(Activity activity, String pk, GatewayInitCallback callback) {
		try {
			this.activity = activity;
			// Key and version are set through static calls on Conekta, so they are not held by
			// this instance.
			Conekta.setPublicKey(pk);
			Conekta.setApiVersion("1.0.0");
			Conekta.collectDevice(activity);
			
			mCardTypes.add(CardType.Visa);
			mCardTypes.add(CardType.MasterCard);
			mCardTypes.add(CardType.AmericanExpress);
			
			// This call is inside the try, so an exception thrown by gatewayInitialized itself is
			// also reported as gatewayFailedToInitialize.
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
		
		// Expects MM?YY, e.g. "07/26" in 2024: century is 2024/100 = 20, so expYear becomes "2026"
		// and expMonth "07". Any other length, or null, leaves both empty in the Card.
		if(expDate != null && expDate.length() == 5){ // param validation
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int century = (int)(Math.floor(year/100));
			expYear = Integer.toString(century) + expDate.substring(3, 5);
			expMonth = expDate.substring(0,2);
			
		}	
		
		Card cardParam = new Card(name, cardNumber, cvv, expMonth, expYear);
		
		Token token;
		// The activity is used only if init stored one.
		if(activity != null){
			token = new Token(activity);
		}else{
			token = new Token();
		}

		// The listener is attached before create so that the SDK's reply reaches it.
		token.onCreateTokenListener(new Token.CreateToken() {
		    @Override
		    public void onCreateTokenReady(JSONObject data) {
				JSONObject tokenData = null;
		    	try{
					String token_id = data.getString("id");
					// Any exception in this block goes to onFailure instead of onSuccess, for
					// example a card number shorter than four characters.
					CardType cardType = CardType.getCardType(cardNumber, mCardTypes);
					String lastFour = cardNumber.substring(cardNumber.length() - 4);
		
					tokenData = TokenDataBuilder.buildFromConekta(client, token_id, cardType.name(), lastFour, GATEWAY, company);
					callback.onSuccess(tokenData);
		    	}catch(Exception ex){
		    		callback.onFailure(ex);
		    	}
		    }
		    
		});
			
		
	
		token.create(cardParam);		
		
	}
	
	@Override
	public HashSet<CardType> getCardTypes() {
		// Returns the live set, so a caller's change also alters card-type detection in
		// registerCard.
		return mCardTypes;
	}
	

	@Override
	public void setCardTypes(HashSet<CardType> cardTypes) {
		// Replaces the set reference, and a later init adds its three types to the new set.
		mCardTypes = cardTypes;
	}

	@Override
	public boolean requiresCSC() {
		return REQUIRES_CSC;
	}
	
	


}
