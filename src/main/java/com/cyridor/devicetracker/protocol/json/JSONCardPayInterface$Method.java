package com.cyridor.devicetracker.protocol.json;

import java.util.HashMap;

public enum JSONCardPayInterface$Method {

    GET_REGISTERED_CARD("getregisteredcard", JSONMethodType.GET),
    GET_PAYMENT_STATE("payment-state", JSONMethodType.GET),
    GET_PAYMENT_REQUEST("payment-request", JSONMethodType.GET),
    GET_PAYMENT_RECEIPT("payment-receipt", JSONMethodType.GET),
    GET_PAYMENT_HISTORY("payment-history", JSONMethodType.GET),
    GET_PROCESSOR_DATA("processor-data", JSONMethodType.GET),
    GET_PUBLIC_KEY("public-key", JSONMethodType.GET),
    POST_ACCEPT_PAYMENT("accept-payment", JSONMethodType.POST),
    POST_DENY_PAYMENT("deny-payment", JSONMethodType.POST),
    POST_REGISTER_CARD("registercard", JSONMethodType.POST),
    POST_UNREGISTER_CARD("unregistercard", JSONMethodType.POST),
    POST_MAKE_PAYMENT_REQUEST("makepaymentrequest", JSONMethodType.POST),
    POST_TRANSBANK_INIT_CARD_REGISTRATION("transbank-init-card-registration", JSONMethodType.POST),
    GET_TRANSBANK_CARD_REGISTRATION("transbank-card-registration", JSONMethodType.GET);


    public final String name;
    public final JSONMethodType type;

    private JSONCardPayInterface$Method(String name, JSONMethodType type) {
        this.name = name;
        this.type = type;
    }


    public static HashMap<String, JSONCardPayInterface$Method> sNameMap = new HashMap<String, JSONCardPayInterface$Method>();

    public static void initNameMap() {
        for (JSONCardPayInterface$Method method : JSONCardPayInterface$Method.values()) {
            sNameMap.put(method.name, method);
        }
    }

    public static JSONCardPayInterface$Method getFromName(String name) {
        return sNameMap.get(name);
    }


}
