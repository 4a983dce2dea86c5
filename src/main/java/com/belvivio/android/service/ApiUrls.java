package com.belvivio.android.service;

import java.util.HashMap;
import java.util.Map;

/**
 * The class provide methods for different URL tasks.
 */
final class ApiUrls {

    /** The base URL used for all requests. */
    private static final String baseUrl = "https://mobile.belvivio.com/";

    /** The element for transaction related paths. */
    private static final String transactionsPath = "transactions";

    /** The element for preauthorization related paths. */
    private static final String preauthorizationsPath = "preauthorizations";

    /** The element for merchants related paths. */
    private static final String merchantsPath = "merchants";

    /** The path element for consume action. */
    private static final String consumePath = "consume";

    /** The path element for non-consumed objects. */
    private static final String nonConsumedPath = "non-consumed";

    /**
     * Instantiates a new api urls.
     */
    ApiUrls() {
        super();
    }

    /**
     * Url for the preauthorizations collection.
     * 
     * @return the preauthorizations Url
     */
    static String preauthorizationsUrl() {
        return baseUrl + preauthorizationsPath;
    }

    /**
     * Url for a single Preauthorization object.
     * 
     * @param id
     *            the id of Preauthorization object
     * @return the preauthorization Url
     */
    static String preauthorizationUrl(final String id) {
        return baseUrl + preauthorizationsPath + "/" + id;
    }

    /**
     * Url for consume Preauthorization action.
     * 
     * @param id
     *            the id of Preauthorization object
     * @return the consume preauthorization Url
     */
    static String consumePreauthorizationUrl(final String id) {
        // For example, id "abc" gives .../preauthorizations/abc/consume.
        return baseUrl + preauthorizationsPath + "/" + id + "/" + consumePath;
    }

    /**
     * Url for the transactions collection.
     * 
     * @return the transactions Url
     */
    static String transactionsUrl() {
        return baseUrl + transactionsPath;
    }

    /**
     * Url for a single Transaction object.
     * 
     * @param id
     *            the id of Transaction object
     * @return the transaction Url
     */
    static String transactionUrl(final String id) {
        // The id is appended without encoding, e.g. "t1" gives .../transactions/t1.
        return baseUrl + transactionsPath + "/" + id;
    }

    /**
     * Url for consume Transaction action.
     * 
     * @param id
     *            the id of Transaction object
     * @return the consume transaction Url
     */
    static String consumeTransactionUrl(final String id) {
        // For example, id "t1" gives .../transactions/t1/consume.
        return baseUrl + transactionsPath + "/" + id + "/" + consumePath;
    }

    /**
     * Url for non-consumed transactions.
     * 
     * @return the non-consumed transactions Url
     */
    static String nonConsumedTransactionsUrl() {
        return baseUrl + transactionsPath + "/" + nonConsumedPath;
    }

    /**
     * Url for the devices of a Merchant.
     * 
     * @param merchantId
     *            the id of Merchant object
     * @return the merchant devices Url
     */
    static String merchantDevicesUrl(final String merchantId) {
        // Device segment is singular "device", unlike the plural collection paths.
        return baseUrl + merchantsPath + "/" + merchantId + "/device";
    }

    /**
     * Url for a single Device of a Merchant.
     * 
     * @param merchantId
     *            the id of Merchant object
     * @param deviceId
     *            the the id of Device object
     * @return the merchant device Url
     */
    static String merchantDeviceUrl(final String merchantId, final String deviceId) {
        // For example, merchant "m1" and device "d1" give .../merchants/m1/device/d1.
        return baseUrl + merchantsPath + "/" + merchantId + "/device" + "/" + deviceId;
    }

    /**
     * Token params.
     * 
     * @param token
     *            the token
     * @return the map
     */
    private static Map<String, String> tokenParams(final String token) {

        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        return params;

    }

    /**
     * Creates the params for creating a preauthorization.
     * 
     * @param token
     *            the token
     * @param consumable
     *            whether the preauthorization is consumable
     * @return the preauthorization params
     */
    static Map<String, String> preauthorizationParams(final String token, final boolean consumable) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        // Sent as "true" or "false"; a null token is stored as a null map value.
        params.put("consumable", Boolean.toString(consumable));
        return params;
    }

    /**
     * Single token params.
     * 
     * @param token
     *            the token
     * @return the map
     */
    private static Map<String, String> singleTokenParams(final String token) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        return params;
    }

    /**
     * Url for non-consumed preauthorizations.
     * 
     * @return the non-consumed preauthorizations
     */
    static String nonConsumedPreauthorizationsUrl() {
        // A fixed path that cannot collide with an id lookup, provided no real id equals
        // "non-consumed".
        return baseUrl + preauthorizationsPath + "/" + nonConsumedPath;
    }

    /**
     * Creates the params for creating a transaction.
     * 
     * @param token
     *            the token
     * @param consumable
     *            whether the transaction is consumable
     * @return the map
     */
    static Map<String, String> transactionParams(final String token, final boolean consumable) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        // The same form as preauthorizationParams; the caller decides which URL receives it.
        params.put("consumable", Boolean.toString(consumable));
        return params;
    }

}
