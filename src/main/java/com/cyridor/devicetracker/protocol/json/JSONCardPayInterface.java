/*
 * Defines the "payment" service's error codes and callable methods. Error codes occupy bits 20 to
 * 27, selected by PAYMENT_MASK. Method pairs each wire name with a GET or POST type, and
 * getFromName resolves a name only after initNameMap has filled sNameMap.
 */
package com.cyridor.devicetracker.protocol.json;

import java.util.HashMap;

public interface JSONCardPayInterface {
    public static final String SERVICE_NAME = "payment";

    public class Error {
        /**
         * Equals 0x0FF00000; for example, CARD_DENIED_BY_BANK is 0x00600000 and survives this mask
         * unchanged.
         */
        public static final int PAYMENT_MASK = (0xFF << 20);

        public static final int USER_NOT_FOUND = (0x1 << 20);
        public static final int GATEWAY_ERROR = (0x1 << 20);
        public static final int PAYMENT_OBJECT_ERROR = (0x2 << 20);
        public static final int CARD_DENIED_BY_GATEWAY = (0x4 << 20);
        /**
         * Values are not in declaration order: this one is 3 while CARD_DENIED_BY_GATEWAY above is
         * 4.
         */
        public static final int CARD_BLACKLISTED = (0x3 << 20);
        public static final int IP_BLACKLISTED = (0x5 << 20);
        public static final int CARD_DENIED_BY_BANK = (0x6 << 20);
    }

    public enum Method {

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
        /**
         * The only GET placed after the POST entries; order here affects only the order of
         * values(), not lookups.
         */
        GET_TRANSBANK_CARD_REGISTRATION("transbank-card-registration", JSONMethodType.GET);


        public final String name;
        public final JSONMethodType type;

        private Method(String name, JSONMethodType type) {
            this.name = name;
            this.type = type;
        }


        /**
         * Holds nothing until initNameMap has run.
         */
        public static HashMap<String, Method> sNameMap = new HashMap<String, Method>();

        /**
         * Keys are the wire names, so looking up "payment-state" after this call returns
         * GET_PAYMENT_STATE.
         */
        public static void initNameMap() {
            for (Method method : Method.values()) {
                sNameMap.put(method.name, method);
            }
        }

        /**
         * Returns null for any name not in the map.
         */
        public static Method getFromName(String name) {
            return sNameMap.get(name);
        }


    }
}
