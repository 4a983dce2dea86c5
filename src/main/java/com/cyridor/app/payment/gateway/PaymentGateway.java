/*
 * Contract for a payment gateway. init takes an activity and a user token and reports through
 * GatewayInitCallback. registerCard takes card details and reports through CardTokenizerCallback.
 * Each gateway also holds its set of accepted card types.
 */
package com.cyridor.app.payment.gateway;

import android.app.Activity;

import com.cyridor.app.payment.util.CardTypeParser;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.devicetracker.datatypes.BaseClient;

import java.util.ArrayList;
import java.util.HashSet;

public interface PaymentGateway {
    void init(Activity applicationContext, String userToken, GatewayInitCallback callback) throws Exception;

    void registerCard(BaseClient user, int company_id, String holderName, String account, String expiration, String csc, ArrayList<IdCard> idCards, CardTokenizerCallback callback);

    boolean requiresCSC();

    void setCardTypes(HashSet<CardTypeParser.CardType> cardTypes);

    HashSet<CardTypeParser.CardType> getCardTypes();
}
