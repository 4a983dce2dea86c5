/*
 * Registers a payment card in a chain of asynchronous steps: get the provider's public key,
 * initialize a payment gateway with it, validate the form against that gateway's card types, then
 * pass the cleaned field values to PaymentManager.registerCard. doRegisterCard nests two callbacks
 * for this: the public-key callback asks for the gateway, and the gateway's init callback
 * validates and registers. A missing key, a gateway that fails to start, an exception while
 * requesting it, or invalid input each end in the caller's PaymentCallback.onFailure.
 * CardEditFields groups the views that are read and marked with errors.
 */
package com.cyridor.app.payment.gateway.util;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.managers.PaymentManager.PaymentCallback;
import com.cyridor.app.managers.PaymentManager.PublicKeyCallback;
import com.cyridor.app.payment.gateway.GatewayInitCallback;
import com.cyridor.app.payment.gateway.PaymentGateway;
import com.cyridor.app.payment.util.CardTypeParser.CardType;
import com.cyridor.app.payment.util.CreditCardValidator;
import com.cyridor.app.util.CustomExceptionHandler;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;

public class CardRegisterer
{
	final Activity context;
	final PaymentManager paymentManager;
	final int processor;
	final int providerIdx;
	final int companyId;

	/**
	 * When non-null, doRegisterCard skips the key request and feeds this key straight into its
	 * public-key callback.
	 */
	String publicKey=null;
	
	public CardRegisterer(int processor,int companyId,int providerIdx,PaymentManager paymentManager,Activity activity)
	{
		this.processor=processor;
		this.companyId=companyId;
		this.providerIdx=providerIdx;
		this.paymentManager=paymentManager;
		this.context=activity;
	}

	/**
	 * Returns true only if both the identification check and CreditCardValidator pass. The card
	 * type is detected from the number using the gateway's own card type list, so validation
	 * depends on which gateway was initialized.
	 */
	final boolean isCardInputValid(CardEditFields cardEditFields,PaymentGateway paymentGateway)
	{
        // - card type
        CardType paymentCardType = CardType.getCardType(cardEditFields.mCardNumberEditText.getText().toString(),paymentGateway.getCardTypes());
        // Results are accumulated instead of returned early, so the ID field gets its error even
        // when the card fields also fail.
        boolean isValid=true;
        // The ID check applies only to processors that require identification; a four-character ID
        // such as "1234" fails, a five-character one passes.
        if (paymentManager.requiresIdentification(processor) && cardEditFields.mCardIdEditText.getText().length()<5)
        {
        	cardEditFields.mCardIdEditText.setError(context.getString(R.string._card_id_card_error));
        	isValid=false;
        }
        // check fields
        if (!CreditCardValidator.validate(context, cardEditFields.mCardHolderEditText,cardEditFields.mCardNumberEditText, cardEditFields.mCardExpDateEditText,cardEditFields.mCardCVVEditText, paymentCardType,paymentGateway.getCardTypes()))
        {
        	isValid=false;
        }
        return isValid;
	}
	
	/**
	 * Result arrives only through callback, either from registerCard or from onFailure at any
	 * failing step.
	 */
	public void doRegisterCard(final CardEditFields cardEditFields,final PaymentCallback callback)
	{
		final GatewayInitCallback gCb=new GatewayInitCallback()
		{
			@Override
			public void gatewayInitialized(PaymentGateway paymentGateway)
			{
				// Validation waits for gateway initialization because the accepted card types come
				// from the gateway.
				if(!isCardInputValid(cardEditFields,paymentGateway))
				{
					callback.onFailure();
					return;
				}
				
				// Stays null when the processor needs no identification, and is passed to
				// registerCard as null in that case.
				ArrayList<IdCard> idCards=null;
				if (paymentManager.requiresIdentification(processor))
				{
					idCards=new ArrayList<IdCard>();

					IdCard idCard=new IdCard();

			        // The spinner position indexes id_cards_array, so the spinner entries must be
			        // in the same order as that resource array.
			        final int pos=cardEditFields.mCardIdTypeSpinner.getSelectedItemPosition();

			        String[] cardIdTypes=context.getResources().getStringArray(R.array.id_cards_array);

			        // Labels are compared with localized strings, and idCard.type gets a fixed
			        // code; a label matching neither leaves type at its default.
			        if(cardIdTypes[pos].equals(context.getString(R.string.Drivers_license)))
	        		{
	        			idCard.type="drivers_license";
	        		}
			        else if(cardIdTypes[pos].equals(context.getString(R.string.Passport)))
	        		{
	        			idCard.type="passport";
	        		}

	        		idCard.value=cardEditFields.mCardIdEditText.getText().toString();
	        		idCards.add(idCard);
				}

				// All whitespace is removed from the card number, so "4111 1111 1111 1111" is sent
				// as "4111111111111111"; the other fields are sent as typed.
				paymentManager.registerCard(paymentGateway,companyId,cardEditFields.mCardHolderEditText.getText().toString(), cardEditFields.mCardNumberEditText.getText().toString().replaceAll("\\s",""), cardEditFields.mCardExpDateEditText.getText().toString(), cardEditFields.mCardCVVEditText.getText().toString(),idCards,callback);
			}
			
			@Override
			public void gatewayFailedToInitialize()
			{
				callback.onFailure();
			}
		};
		
		PublicKeyCallback pCb=new PublicKeyCallback()
		{
			@Override
			public void publicKeyReceived(int index, String publicKey)
			{
				try
				{
					// A null key is thrown into the catch below, so it is reported and logged the
					// same way as an exception from getGateway.
					if(publicKey==null)throw new Exception("Public key is NULL");
					paymentManager.getGateway(context,processor,publicKey,gCb);
				}
				catch(Exception e)
				{
					callback.onFailure();
					CustomExceptionHandler.saveException(e);
					e.printStackTrace();
				}
			}
			@Override
			public void publicKeyNotReceived() {
				callback.onFailure();  }
		};

		// With a cached key the chain runs synchronously on the calling thread; otherwise it
		// continues when getPublicKey calls back.
		if( publicKey!=null ) { pCb.publicKeyReceived(providerIdx,publicKey); return;}
		paymentManager.getPublicKey(providerIdx,pCb);
	}

	public static class CardEditFields
	{
		public EditText mCardHolderEditText;
		public EditText mCardNumberEditText;
		public EditText mCardExpDateEditText;
		public EditText mCardCVVEditText;

		public EditText mCardIdEditText;
		public Spinner mCardIdTypeSpinner;
		
		/**
		 * The ID field is checked for null because forms without identification need not set it;
		 * the four card fields must be set.
		 */
		public void clearErrors()
		{
			mCardHolderEditText.setError(null);
	        mCardNumberEditText.setError(null);
	        mCardExpDateEditText.setError(null);
	        mCardCVVEditText.setError(null);
	        if(mCardIdEditText!=null)
	        {
	        	mCardIdEditText.setError(null);
	        }
		}
	}
}
