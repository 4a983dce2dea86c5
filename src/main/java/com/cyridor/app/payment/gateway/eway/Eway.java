/*
 * Eway gateway that tokenizes cards on the device. init builds an EwayCSE from the public key.
 * registerCard RSA-encrypts the card number and the CVC with it, prefixes each with "eCrypted:",
 * and detects the card type from the number. It then builds the token JSON and hands it to the
 * callback before returning. init must run before registerCard, because encryptor exists only
 * after it.
 */
package com.cyridor.app.payment.gateway.eway;

import android.app.Activity;
import android.content.Context;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.payment.gateway.CardTokenizerCallback;
import com.cyridor.app.payment.gateway.GatewayId;
import com.cyridor.app.payment.gateway.GatewayInitCallback;
import com.cyridor.app.payment.gateway.PaymentGateway;
import com.cyridor.app.payment.gateway.TokenDataBuilder;
import com.cyridor.app.payment.util.CardTypeParser;
import com.cyridor.app.payment.util.CardTypeParser.CardType;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.devicetracker.datatypes.BaseClient;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class Eway implements PaymentGateway {
	public static final int GATEWAY = GatewayId.EWAY.getId();
	public static final boolean REQUIRES_CSC = GatewayId.EWAY.getRequiresCSC();
	
	Context context;
	/**
	 * This placeholder is replaced by init before encryptor is built from it.
	 */
	private String KEY =  "pubkey";
	private String MODE = "";
	HashSet<CardType> cardTypes = new HashSet<CardType>();
	PaymentManager mPaymentManager;
	private EwayCSE encryptor;
	public Eway(CyriDorAppBase context) {
		this.context = context;
		mPaymentManager = context.getPaymentManager();
	}
	
	public void init(String key, boolean test) {
		KEY = key;
		MODE = test ? "true" : "false";
		// If the key fails to parse, EwayCSE leaves its modulus null and every later RSAEncrypt
		// returns an empty string.
		encryptor = new EwayCSE(KEY);
	}
	
	@Override
	public void init(Activity activity, String key, GatewayInitCallback callback) {
		// The interface init always passes test as false and reports success synchronously.
		init(key, false);
		// Runs on every init call; HashSet drops the repeated entries.
		cardTypes.add(CardType.Visa);
		cardTypes.add(CardType.MasterCard);
		cardTypes.add(CardType.AmericanExpress);
		cardTypes.add(CardType.Discover);
		cardTypes.add(CardType.JCB);
		cardTypes.add(CardType.DinersClub);
		callback.gatewayInitialized(this);
	}

	@Override
	public void registerCard(BaseClient userProfile, int iCardIndex,
			String sCardHolder, String sCardNumber, String sCardExpiration,
			String sCVC, ArrayList<IdCard> ids, CardTokenizerCallback registerCallback) {
	
		try {
			// Only the card number and CVC are encrypted; the holder and expiration go into the
			// token as given, and the detected type is limited to the supported cardTypes.
			JSONObject token = TokenDataBuilder.buildFromForm(userProfile, iCardIndex, sCardHolder, "eCrypted:" + encryptor.RSAEncrypt(sCardNumber),
					sCardExpiration, "eCrypted:" + encryptor.RSAEncrypt(sCVC), CardTypeParser.CardType.getCardType(sCardNumber, cardTypes).name(), GATEWAY);
			// Success is delivered on the calling thread before registerCard returns.
			registerCallback.onSuccess(token);			
		} catch (JSONException e) {
			registerCallback.onFailure(e);
		}
		
	}

	@Override
	public HashSet<CardType> getCardTypes() {
		return cardTypes;
	}

	@Override
	public void setCardTypes(HashSet<CardType> types) {
		this.cardTypes = types;
	}

	@Override
	public boolean requiresCSC() {
		return REQUIRES_CSC;
	}

}
