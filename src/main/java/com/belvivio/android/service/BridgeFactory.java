package com.belvivio.android.service;

import android.text.TextUtils;

import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.service.PMService.ServiceMode;

import java.util.HashMap;
import java.util.Map;

final class BridgeFactory {

    private static final String TEST_BASE_URL = "https://test-token.payments.example/";
    private static final String LIVE_BASE_URL = "https://token-v2.payments.example/";

    /**
     * Live environment for Credit Card and ELV
     */
    private static final String LIVE_BASE_URL_V2 = "https://token-v2.payments.example/";

    /**
     * Live environment for Direct Debit
     */
    private static final String DIRECT_DEBIT_BASE_URL = "https://token.payments.example";

    private static final String MODE_TEST_VALUE = "CONNECTOR_TEST";
    private static final String MODE_LIVE_VALUE = "LIVE";

    private static final String CHANNEL_ID_KEY = "channel.id";
    private static final String TRANSACTION_MODE_KEY = "transaction.mode";
    private static final String JSON_FUNCTION_KEY = "jsonPFunction";
    private static final String ACCOUNT_NUMBER_KEY = "account.number";
    private static final String ACCOUNT_EXPIRY_MONTH_KEY = "account.expiry.month";
    private static final String ACCOUNT_EXPIRY_YEAR_KEY = "account.expiry.year";
    private static final String ACCOUNT_VERIFICATION_KEY = "account.verification";
    private static final String ACCOUNT_HOLDER_KEY = "account.holder";

    private static final String ACCOUNT_BANK_KEY = "account.bank";
    private static final String ACCOUNT_COUNTRY_KEY = "account.country";

    private static final String ACCOUNT_IBAN_KEY = "account.iban";
    private static final String ACCOUNT_BIC_KEY = "account.bic";
    
    private static final String PRESENTATION_AMOUNT_KEY = "presentation.amount3D";
    private static final String PRESENTATION_CURRENCY_KEY = "presentation.currency3D";

    /**
     * Bridge type for correct endpoint determination
     */
    public enum BridgeType {
        /**
         * Type for creditcard
         */
        CreditCard,
        /**
         * Type for direct debit
         */
        DirectDebit,
        /**
         * Type for elv payment
         */
        ELV
    }

    /**
     * Generates a map with bank account parameters
     *
     * @param params the bank account params to make the request with
     * @return Map with all bank account parameters
     */
    public static Map<String, String> bankAccountParams(BankAccountParams params) {
        // Write account information
        Map<String, String> data = new HashMap<String, String>();
        data.put(ACCOUNT_HOLDER_KEY, params.holder);
        data.put(ACCOUNT_NUMBER_KEY, params.number);
        data.put(ACCOUNT_BANK_KEY, params.bank);
        data.put(ACCOUNT_COUNTRY_KEY, params.country);

        return data;
    }

    /**
     * Generates a map with credit card parameters
     *
     * @param params the credit card params to make the request with
     * @return Map with all credit card parameters
     */
    public static Map<String, String> creditCardParams(FiveFieldPaymentMethod params) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(ACCOUNT_NUMBER_KEY, params.second);
        data.put(ACCOUNT_EXPIRY_MONTH_KEY, params.third);
        data.put(ACCOUNT_EXPIRY_YEAR_KEY, params.fourth);
        data.put(ACCOUNT_VERIFICATION_KEY, params.fifth);
        // The holder is optional; it is omitted entirely when null or empty rather than sent as an
        // empty value.
        if (!TextUtils.isEmpty(params.first)) {
            data.put(ACCOUNT_HOLDER_KEY, params.first);
        }

        return data;

    }

    /**
     * Generates a map with SEPA account parameters
     *
     * @param params the SEPA params to make the request with
     * @return Map with all SEPA parameters
     */
    public static Map<String, String> sepaAccountParams(ThreeFieldPaymentMethod params) {
        // Write account information
        Map<String, String> data = new HashMap<String, String>();
        data.put(ACCOUNT_HOLDER_KEY, params.first);
        data.put(ACCOUNT_IBAN_KEY, params.second);
        // For direct debit (SEPA), the country is always set to DE, whatever the input.
        data.put(ACCOUNT_BIC_KEY, params.third);
        data.put(ACCOUNT_COUNTRY_KEY, "DE");

        return data;
    }

    /**
     * Generates a map with monetary transaction parameters
     *
     * @param params the payment params to make the request with
     * @return Map with all monetary transaction parameters
     */
	public static Map<String, String> paymentParams(PMPaymentParams params) {
		Map<String, String> data = new HashMap<String, String>();
		data.put(PRESENTATION_AMOUNT_KEY, formatAmount(params.getAmount()));
		data.put(PRESENTATION_CURRENCY_KEY, params.getCurrency());
		return data;
	}
	
	/**
	 * Converts minor units to a decimal string with two fraction digits by left-padding to at
	 * least three digits. For example, 5 becomes "0.05", 1234 becomes "12.34" and 100 becomes
	 * "1.00". Negative input pads the '-' sign, so -5 gives "0-.5".
	 */
	static String formatAmount(int a) {
		String amount = String.valueOf(a);
		while( amount.length() < 3) {
			amount = "0" + amount;
		}
		return new StringBuffer(amount).insert(amount.length()-2, ".").toString();
	}


    /**
     * Generates a map with other parameters
     *
     * @param channelId the channel id
     * @param serviceMode the service mode
     * @param jsonFunction the JSONP callback name
     * @return Map with all other parameters
     */
    public static  Map<String, String>  connectorParams(String channelId, ServiceMode serviceMode, String jsonFunction) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(CHANNEL_ID_KEY, channelId);

        String mode = modeName(serviceMode);
        data.put(TRANSACTION_MODE_KEY, mode);

        data.put(JSON_FUNCTION_KEY, jsonFunction);

        return data;
    }

    /**
     * Any mode other than LIVE maps to the connector test value.
     */
    private static String modeName(ServiceMode serviceMode) {
        String mode = MODE_TEST_VALUE;
        switch (serviceMode) {
            case LIVE:
                mode = MODE_LIVE_VALUE;
                break;
            default:
                mode = MODE_TEST_VALUE;
                break;
        }
        return mode;
    }

    /**
     * Returns the bridge base URL for the service mode and bridge type.
     *
     * @return the base URL
     */
    public static String baseUrl(ServiceMode serviceMode, BridgeType bridgeType) {
        String baseURI;

        if (serviceMode == ServiceMode.LIVE) {
            switch (bridgeType) {
                case CreditCard:
                    baseURI = LIVE_BASE_URL_V2;
                    break;
                case DirectDebit:
                    baseURI = DIRECT_DEBIT_BASE_URL;
                    break;
                case ELV:
                    baseURI = LIVE_BASE_URL_V2;
                    break;
                default:
                    baseURI = LIVE_BASE_URL_V2;
                    break;
            }
        }
        else {
            baseURI = TEST_BASE_URL;
        }
        return baseURI;
    }
}
