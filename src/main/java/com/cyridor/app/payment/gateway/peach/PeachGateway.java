/*
 * Adapts the Peach payment service to the app's PaymentGateway interface. init parses a JSON key
 * set, stores it by app_id and rebinds the service through PeachServiceManager, then reports
 * readiness or failure to a GatewayInitCallback. registerCard splits the expiry, maps the detected
 * card type to the provider's enum and asks the manager for a token. The manager's callback
 * returns the app_id, which finds the stored keys again so the merchant entity id can be added
 * before the token is written as JSON and handed to TokenDataBuilder. init has to complete first,
 * since tokenizing needs a connected service and stored keys.
 */
package com.cyridor.app.payment.gateway.peach;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.mobile.connect.payment.credit.PWCreditCardType;
import com.cyridor.app.payment.gateway.CardTokenizerCallback;
import com.cyridor.app.payment.gateway.GatewayId;
import com.cyridor.app.payment.gateway.GatewayInitCallback;
import com.cyridor.app.payment.gateway.PaymentGateway;
import com.cyridor.app.payment.gateway.TokenDataBuilder;
import com.cyridor.app.payment.util.CardTypeParser;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.common.data.peach.PeachCardToken;
import com.cyridor.devicetracker.datatypes.BaseClient;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

public class PeachGateway implements PaymentGateway
{
	public static final String TAG = "Peach";
	public static final int GATEWAY = GatewayId.PEACHPAYMENTS.getId();
	public static final boolean REQUIRES_CSC = GatewayId.PEACHPAYMENTS.getRequiresCSC();
	

	/**
	 * Filled by init with five types and replaceable through setCardTypes; registerCard passes it
	 * to getCardType when detecting the card's type.
	 */
	public HashSet<CardTypeParser.CardType> cardTypes = new HashSet<>();
	private HashMap<Integer, String> errorCodes = new HashMap<>();
	/**
	 * Only the five entries added by initCardTypeHashMap exist, so a lookup for any other type
	 * yields null.
	 */
	private HashMap<CardTypeParser.CardType, PWCreditCardType> cardTypeToPW = new HashMap<>();
	/**
	 * An entry added by init is found again through the app_id the token callback reports; a
	 * second init with the same app_id replaces it.
	 */
	HashMap<String,PeachAppKeys> appKeys = new HashMap<>();

	PeachServiceManager mPeachServiceManager;

	CardTypeParser mCardTypeParser = new CardTypeParser();

	/**
	 * Target type for the JSON key string read in init; live selects the provider's live or test
	 * mode, and merchant_entity_id is copied into each token.
	 */
	public static class PeachAppKeys
	{
		public String app_id = "";
		public String app_profile_token = "";
		public boolean live = false;
		public int merchant_entity_id = 0;
	}


	public PeachGateway(Context context){
		mPeachServiceManager = new PeachServiceManager(context);
		initCardTypeHashMap();
	}


	public void initCardTypeHashMap(){
		cardTypeToPW.put(CardTypeParser.CardType.Visa, PWCreditCardType.VISA);
		cardTypeToPW.put(CardTypeParser.CardType.MasterCard, PWCreditCardType.MASTERCARD);
		cardTypeToPW.put(CardTypeParser.CardType.DinersClub, PWCreditCardType.DINERS);
		cardTypeToPW.put(CardTypeParser.CardType.JCB, PWCreditCardType.JCB);
		cardTypeToPW.put(CardTypeParser.CardType.AmericanExpress, PWCreditCardType.AMEX);

	}


	@Override
	public void init(Activity activity, String s, final GatewayInitCallback callback) throws Exception
	{
		cardTypes.add(CardTypeParser.CardType.Visa);
		cardTypes.add(CardTypeParser.CardType.MasterCard);
		cardTypes.add(CardTypeParser.CardType.DinersClub);
		cardTypes.add(CardTypeParser.CardType.JCB);
		cardTypes.add(CardTypeParser.CardType.AmericanExpress);


		PeachAppKeys myPeachAppKeys = JSONMapper.readValue(s, PeachAppKeys.class);
		// A null result ends init with an exception before any service work starts.
		if(myPeachAppKeys==null){ //stop if we can't parse the keys
			throw new Exception("Failed to parse Peach app keys");
		}else{
			appKeys.put(myPeachAppKeys.app_id, myPeachAppKeys);
		}

		// The manager ignores bind requests while already bound, so it is unbound first to make
		// the new keys take effect.
		mPeachServiceManager.unbindAndStopService();

		final PeachAppKeys keys = myPeachAppKeys;

		mPeachServiceManager.bindAndStartService(new PeachServiceManager.PeachServiceStartCallback() {

			@Override
			public void onPeachServiceConnected() {
				callback.gatewayInitialized(PeachGateway.this);

			}

			@Override
			public void onPeachServiceConnectFailed() {
				callback.gatewayFailedToInitialize();

			}

			@Override
			public void onPeachServiceDisconnected() {
				// Runs before the manager clears isBound, so this unbind still goes through and
				// releases the connection.
				mPeachServiceManager.unbindAndStopService();

			}
		},keys.app_id,keys.app_profile_token,keys.live);


	}

	@Override
	@SuppressLint("DefaultLocale")
	public void registerCard(final BaseClient client, int cardId, String cardholder, String cardnumber, String expiry, String cvv, ArrayList<IdCard> idcards,
							 final CardTokenizerCallback callback){
		try {
						
			Calendar cal = Calendar.getInstance();
			String year = null;
			String month = null;
			
			// A five-character expiry is split by position: "07/28" gives month "07" and a year
			// made of the current year's first two digits followed by "28". Any other length or
			// null leaves both values null, and they are passed on as they are.
			if(expiry != null && expiry.length() == 5){
				int yearcut = cal.get(Calendar.YEAR);
				Integer myPint = new Integer(yearcut);
				String pintas = myPint.toString();
				year = pintas.substring(0, 2) +  expiry.substring(3, 5); //note that it requires a full year
				month = expiry.substring(0, 2);
				
			}

			// Exceptions thrown synchronously here, including the one raised when the service has
			// not connected yet, reach the catch below and go to onFailure.
			mPeachServiceManager.createToken(new PeachServiceManager.PeachServiceCreateTokenCallback()
			{
				@Override
				public void onTokenCreated(String id, String app_id, String app_profile_Token){
					try {

						// Finding the keys depends on the app_id the manager saved at bind time
						// matching an entry stored by init.
						PeachAppKeys keys = appKeys.get(app_id);
						if(keys ==null){ //stop if we can't find the keys
							callback.onFailure(new Exception("Unable to tokenize, couldn't find app keys"));
						}

						else{
							//build the Peach token and pass it on as token data
							PeachCardToken newCard = new PeachCardToken();
							newCard.id = id;
							newCard.app_id = app_id;
							newCard.app_profile_token = app_profile_Token;
							newCard.merchant_entity_id= keys.merchant_entity_id;

							String json = JSONMapper.writeString(newCard);
							callback.onSuccess(TokenDataBuilder.buildFromToken(client, json , GATEWAY));

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onTokenCreationFailed(PeachServiceManager.CreateTokenFailedReason error){
					callback.onFailure(new Exception("Unable to tokenize"));
				}
			}, cardholder,cardTypeToPW.get(CardTypeParser.CardType.getCardType(cardnumber,cardTypes)),
						cardnumber, year, month, cvv);

		} catch (Exception e) {
			callback.onFailure(e);
		}

	}


	@Override
	public HashSet<CardTypeParser.CardType> getCardTypes() {
		return cardTypes;
	}

	@Override
	public void setCardTypes(HashSet<CardTypeParser.CardType> value) {
		cardTypes = value;
	}
	@Override
	public boolean requiresCSC(){
		return REQUIRES_CSC;
	}

	/**
	 * Does nothing when no service is bound.
	 */
	public void unbindAndStopService(){
		if(mPeachServiceManager.isBound()){
			mPeachServiceManager.unbindAndStopService();
		}
	}

	


}
