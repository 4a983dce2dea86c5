/*
 * Implements the payment gateway for PayU Latam card tokenization. init reads the public key and
 * account id from a JSON configuration and enables the supported card types. registerCard must
 * come after init, because it uses both keys and that card-type set. registerCard builds two maps:
 * one holds the full card data and is sent through PayuLatamService, and the other is a masked
 * copy with extra fields. The copy travels as user data to PayuLatamResponseHandler, which builds
 * the token record from it. That handler also reads the error-code table, which is filled at
 * construction, to recognise gateway errors.
 */
package com.cyridor.app.payment.gateway.payulatam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.ClientSessionManager;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.payment.gateway.CardTokenizerCallback;
import com.cyridor.app.payment.gateway.GatewayId;
import com.cyridor.app.payment.gateway.GatewayInitCallback;
import com.cyridor.app.payment.gateway.PaymentGateway;
import com.cyridor.app.payment.util.CardTypeParser;
import com.cyridor.app.payment.util.CardTypeParser.CardType;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.devicetracker.datatypes.BaseClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayuLatam implements PaymentGateway {

    public static final String TAG = "PayuLatam";

    public static final int GATEWAY = GatewayId.PAYULATAM.getId();
    public static final boolean REQUIRES_CSC = GatewayId.PAYULATAM.getRequiresCSC();

    CyriDorAppBase mApp;
    PaymentManager mPaymentManager;
    ClientSessionManager mClientSessionManager;
    PayuLatamService mPayuLatamService;
    CardTypeParser mCardTypeParser;

    /**
     * init fills these from the configuration, and every tokenize call sends them exactly as they
     * stand.
     */
    private String PUBLIC_KEY = "";
    private String ACCOUNT_ID = "";

    public HashSet<CardType> cardTypes = new HashSet<CardType>();

    /**
     * Maps gateway error_code values 0 to 19 to messages. PayuLatamResponseHandler treats a reply
     * as a failure only when its code is a key here.
     */
    HashMap<Integer, String> errorCodes = new HashMap<Integer, String>();;

    public PayuLatam(CyriDorAppBase app) {
        mApp = app;
        mPaymentManager = mApp.getPaymentManager();
        mClientSessionManager = mApp.getClientSessionManager();
        mPayuLatamService = new PayuLatamService(app);
        mCardTypeParser = new CardTypeParser();

        fillErrorCodes();
    }

    @Override
    public void init(Activity activity, String jsonString, GatewayInitCallback callback) {
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            // optString does not throw on a missing key, so only a string that cannot be parsed
            // reaches the catch and fails initialization.
            PUBLIC_KEY = jsonObject.optString("public_key");
            ACCOUNT_ID = jsonObject.optString("account_id");

            // The set is a HashSet, so calling init again adds no duplicates.
            cardTypes.add(CardType.Visa);
            cardTypes.add(CardType.MasterCard);
            cardTypes.add(CardType.AmericanExpress);
            cardTypes.add(CardType.Discover);
            cardTypes.add(CardType.JCB);
            cardTypes.add(CardType.DinersClub);

            callback.gatewayInitialized(this);
        }catch(JSONException e){
            Log.d(TAG, "Unable to deserialize jsonKeys");
            e.printStackTrace();
            callback.gatewayFailedToInitialize();
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void registerCard(BaseClient userProfile, int tokenId, String cardholderName,
                             String cardNumber, String expirationDate, String cscCode,
                             ArrayList<IdCard> idCards, CardTokenizerCallback callback){
        try{

            String expYear  = null;
            String expMonth  = null;

            Calendar cal = Calendar.getInstance();
            // Expects five characters in the form MM?YY, and the middle character is not checked.
            // The century comes from the first two digits of the current year, so 07/31 gives
            // exp_month 07 and an exp_year made of that prefix followed by 31. Any other length
            // leaves both fields empty in the maps.
            if(expirationDate != null && expirationDate.length() == 5) {
                int year = cal.get(Calendar.YEAR);
                String currentYear = Integer.toString(year);
                currentYear = currentYear.substring(0, 2);
                expMonth = expirationDate.substring(0, 2);
                String lastExpYear = expirationDate.substring(3, 5);
                expYear = currentYear + lastExpYear;
            }

            HashMap<String, String> cardMap = new HashMap<String, String>();
            cardMap.put("number", cardNumber);
            cardMap.put("exp_month", expMonth == null ? "" : expMonth);
            cardMap.put("exp_year", expYear == null ? "" : expYear);
            cardMap.put("name_card", cardholderName);
            cardMap.put("payer_id", Long.toString(mApp.getClientSessionManager().mProfile.mId));
            // Card-type detection only considers the set filled in init. Any exception in this
            // method, here or elsewhere, goes to callback.onFailure and no request is sent.
            cardMap.put("method", CardType.getCardType(cardNumber, cardTypes).name().toUpperCase());

            // Built as a copy, so the masked number and the extra fields stay out of the request.
            // This map is the user data that PayuLatamResponseHandler reads back.
            HashMap<String, String> tokenMap = new HashMap<String, String>(cardMap);
            tokenMap.put("number", maskCardNumber(cardNumber));
            tokenMap.put("company_id", Integer.toString(tokenId));

            if(idCards != null) {
                JSONArray idCardsJsonArray = new JSONArray();

                for (IdCard idCard : idCards) {
                    JSONObject jsonObject = JSONMapper.toJSON(idCard);
                    idCardsJsonArray.put(jsonObject);
                }
                // The id cards are stored as one JSON array string. When idCards is null the key
                // is absent, and the handler reads null for it.
                tokenMap.put("id_cards", idCardsJsonArray.toString());
            }

            mPayuLatamService.tokenize(PUBLIC_KEY, ACCOUNT_ID, cardMap,
                    new PayuLatamResponseHandler(this, userProfile, callback), tokenMap);
        } catch(Exception e) {
            callback.onFailure(e);
        }
    }

    /**
     * Replaces the characters at indexes 4 through 11 with X and keeps the first four and anything
     * after the twelfth, so 1234567812345678 becomes 1234XXXXXXXX5678. A ten-character number
     * keeps only its first four characters. Null or empty input gives an empty string.
     */
    private String maskCardNumber(String cardNumber){
        String finalcC = "";
        if(cardNumber !=null && cardNumber.length() != 0){
            StringBuilder maskedNumber = new StringBuilder(cardNumber);
            int length = 0;
            for (int i = 0; i < maskedNumber.length(); i++) {
                if(length > 3 && length < 12)
                    maskedNumber.setCharAt(i, 'X');
                length++;
            }
            finalcC = maskedNumber.toString();
        }
        return finalcC;
    }

    @Override
    public HashSet<CardType> getCardTypes() {
        return cardTypes;
    }

    @Override
    public void setCardTypes(HashSet<CardType> h) {
        // Replaces the whole set, so later registerCard calls detect card types against the new
        // set.
        cardTypes = h;
    }

    @Override
    public boolean requiresCSC() {
        return REQUIRES_CSC;
    }

    public void fillErrorCodes(){
        this.errorCodes.put(0,"This franchise is not available for use.");
        this.errorCodes.put(1,"Please check your credit card data and make sure everything is correct.");
        this.errorCodes.put(2,"The document must be 5 to 30 digits long.");
        this.errorCodes.put(3,"Please check that the expiration date is valid.");
        this.errorCodes.put(4,"The payers ID is not configurated.");
        this.errorCodes.put(5,"You must select a payment method.");
        this.errorCodes.put(6,"An unexpected error has occurred. This could be due to connectivity issues, please try again. If you still have problems, please contact us!");
        this.errorCodes.put(7,"The initial configuration is incorrect.");
        this.errorCodes.put(8,"An unexpected error has occurred");
        this.errorCodes.put(9,"Unknown credit card type.");
        this.errorCodes.put(10,"The credit card does not match the franchise selected.");
        this.errorCodes.put(11,"Select your franchise.");
        this.errorCodes.put(12,"The public key your using is not valid.");
        this.errorCodes.put(13,"Your public key is not configurated");
        this.errorCodes.put(14,"Your Account ID is not configurated");
        this.errorCodes.put(15,"The franchise DIV is not configurated");
        this.errorCodes.put(16,"The account id your using is not valid");
        this.errorCodes.put(17,"You must use a valid  account id and a public key");
        this.errorCodes.put(18,"Make sure you are sending the required parameters  (Name, Franchise, credit card number and expiration date)");
        this.errorCodes.put(19,"You do not have credit card as an active payments method for tokenization");
    }
}
