/*
 * Connects the app's PaymentGateway interface to the Belvivio SDK's process-wide PMManager. init
 * starts PMManager with a key and registers two listeners. Both listeners hold this object and
 * write results back through its package-visible fields. registerCard needs that start to have
 * happened; it builds a card payment, stores the caller's callback and profile, and asks PMManager
 * for a token. The answer arrives later in BelvivioTokenListener, which clears the stored
 * callback, so only one token request is pending at a time.
 */
package com.cyridor.app.payment.gateway.belvivio;

import android.app.Activity;
import android.content.Context;

import com.belvivio.android.factory.PMFactory;
import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.listener.PMGenerateTokenListener;
import com.belvivio.android.listener.PMInitListener;
import com.belvivio.android.service.PMManager;
import com.belvivio.android.service.PMService.ServiceMode;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.payment.gateway.CardTokenizerCallback;
import com.cyridor.app.payment.gateway.GatewayId;
import com.cyridor.app.payment.gateway.GatewayInitCallback;
import com.cyridor.app.payment.gateway.PaymentGateway;
import com.cyridor.app.payment.util.CardTypeParser.CardType;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.devicetracker.datatypes.BaseClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class Belvivio implements PaymentGateway {

	public final static int GATEWAY = GatewayId.BELVIVIO.getId();
	public final static boolean REQUIRES_CSC = GatewayId.BELVIVIO.getRequiresCSC();
	
	private String key;

	/**
	 * Static, so every instance passes the same mode to both PMManager.init and generateToken.
	 */
	private static ServiceMode MODE = ServiceMode.TEST;
	HashSet<CardType> cardTypes = new HashSet<CardType>();
	GatewayInitCallback callback;
	CardTokenizerCallback registerCallback = null;
	BaseClient userProfile = null;
	Context context;
	/**
	 * Both listeners read or clear callback, registerCallback, userProfile and context on this
	 * instance, and they only receive events once init has added them to PMManager.
	 */
	PMInitListener initListener = new BelvivioInitListener(this);
	PMGenerateTokenListener tokenListener = new BelvivioTokenListener(this);
	PaymentManager mPaymentManager;

	public Belvivio(CyriDorAppBase context) {
		this.context = context;
		mPaymentManager = context.getPaymentManager();
	}

	@Override
	public HashSet<CardType> getCardTypes() {
		return cardTypes;
	}

	@Override
	public void setCardTypes(HashSet<CardType> types) {
		cardTypes = types;
	}

	/**
	 * PMManager is process-wide. The first call initialises it asynchronously and reports through
	 * BelvivioInitListener. Later calls succeed only with the key stored on that first call.
	 */
	@Override
	public void init(Activity activity, String key, GatewayInitCallback callback) {
		if(!PMManager.isInit())
		{
			// With no context the failure is reported at once, and neither key nor callback is
			// stored.
			if(context != null)
			{
				this.key = key;
				this.callback = callback;
				PMManager.init(context, MODE, key, null, null);
				PMManager.addListener(initListener);
				PMManager.addListener(tokenListener);
				// Card types are filled in only on this first-start path; an instance that finds
				// PMManager already started keeps whatever set it had.
				cardTypes.add(CardType.Visa);
				cardTypes.add(CardType.MasterCard);
				cardTypes.add(CardType.AmericanExpress);
				cardTypes.add(CardType.Discover);
				cardTypes.add(CardType.JCB);
				cardTypes.add(CardType.DinersClub);
				
				//callback is called when gateway was initialized successfully
			}
			else
			{
				callback.gatewayFailedToInitialize();
			}
		}
		else
		{
			// this.key is set only by this instance's first-start branch, so an instance that did
			// not start PMManager itself holds null here and reports failure.
			if(key.equals(this.key))
			{
				callback.gatewayInitialized(this);
			}
			else
			{
				callback.gatewayFailedToInitialize();
			}
		}
	}

	@Override
	public void registerCard(BaseClient userProfile, int iCardIndex, String sCardHolder,
			String sCardNumber, String sCardExpiration, String sCVC, ArrayList<IdCard> ids,
			CardTokenizerCallback registerCallback) {

		try
		{
			if (!PMManager.isInit())
				throw new Exception("Gateway not initailized");
			
			// Characters 0 to 1 of sCardExpiration are the month and characters 3 to 4 a two-digit
			// year, which is widened with the current year's first two digits; input shorter than
			// five characters throws and reaches onFailure.
			String sPrefix = Integer.toString(Calendar.getInstance().get(Calendar.YEAR)).substring(0, 2);
			//sPrefix + YY
			String sFullExpiration = sPrefix + sCardExpiration.substring(3, 5);
			PMPaymentMethod paymentMethod = PMFactory.genCardPayment(sCardHolder, sCardNumber, sCardExpiration.substring(0, 2), sFullExpiration, sCVC);
			PMPaymentParams paymentParams = PMFactory.genPaymentParams("EUR", 100, null);
	
			// registerCallback doubles as the busy flag and is cleared by BelvivioTokenListener. A
			// second request while one is pending fails through its own callback and leaves the
			// pending one untouched.
			if(this.registerCallback == null)
			{
				this.registerCallback = registerCallback;
				this.userProfile = userProfile;
				// Uses the key saved at first start; the result comes back asynchronously through
				// tokenListener.
				PMManager.generateToken(context, paymentMethod, paymentParams, MODE, key);
			}
			else
			{
				throw new Exception("Token generate already in progress");
			}
		}
		catch(Exception e)
		{
			// Failures before generateToken, such as a missing init, a malformed expiration or a
			// busy gateway, are all reported here, synchronously.
			registerCallback.onFailure(e);
		}
	}

	@Override
	public boolean requiresCSC() {
		return REQUIRES_CSC;
	}

}
