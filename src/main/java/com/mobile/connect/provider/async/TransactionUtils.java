/*
 * Helpers that build identifiers and the text codes written into payment requests. IDs and secrets
 * come from random UUIDs, the shopper ID from the device's Android ID. Amounts, currencies and
 * card types are turned into fixed strings.
 */
package com.mobile.connect.provider.async;

import android.content.Context;
import android.provider.Settings;

import com.mobile.connect.PWConnect;
import com.mobile.connect.payment.PWCurrency;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.payment.debit.PWDebitCardType;

import java.util.Locale;
import java.util.UUID;

public class TransactionUtils {

    /**
     * Example: "3F2A...-..." becomes lowercase with hyphens dropped, going from 36 to 32 hex
     * characters. Each call produces a fresh random value.
     */
    private static String generateShortenedUUID() {
        UUID generatedUUID = UUID.randomUUID();

        String uuidString = generatedUUID.toString();
        uuidString = uuidString.toLowerCase();

        uuidString = uuidString.replace("-", "");

        return uuidString;
    }

    public static String generateShopperId(Context context) {
        // ANDROID_ID is per device, so the shopper ID stays the same across calls on one device
        // and changes between devices.
        String deviceUUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String appSID = "mobile.connect.android.v" + PWConnect.CONNECT_VERSION + "." + deviceUUID;
        return appSID;
    }

    public static String generateUUID() {
        return generateShortenedUUID();
    }

    public static String generateTransactionSecret() {
        return generateShortenedUUID();
    }

    /**
     * Locale.US forces a dot as decimal separator whatever the device locale. Example: 1234.5
     * becomes "1234.50", and 0.005 rounds half-up to "0.01".
     */
    public static String formatAmount(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * Only EURO has a code here; any other constant returns an empty string.
     */
    public static String currencyXMLRepresentation(PWCurrency currency) {
        String currencyRepresentation = "";

        switch (currency) {
            case EURO:
                currencyRepresentation = "EUR";
                break;
        }

        return currencyRepresentation;
    }

    /**
     * Card types without a case here return an empty string. MASTERCARD is sent as "MASTER".
     */
    public static String creditCardTypeRepresentation(PWCreditCardType type) {
        String typeRepresentation = "";

        switch (type) {
            case MASTERCARD:
                typeRepresentation = "MASTER";
                break;
            case VISA:
                typeRepresentation = "VISA";
                break;
            case DINERS:
                typeRepresentation = "DINERS";
                break;
            case JCB:
                typeRepresentation = "JCB";
                break;
            case AMEX:
                typeRepresentation = "AMEX";
                break;
        }

        return typeRepresentation;
    }

    public static String debitCardTypeRepresentation(PWDebitCardType type) {
        String typeRepresentation = "";

        switch (type) {
            case MAESTRO:
                typeRepresentation = "MAESTRO";
                break;
        }

        return typeRepresentation;
    }
}
