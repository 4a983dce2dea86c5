package com.mobile.connect.payment.directdebit;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PaymentParams;

import java.math.BigInteger;

/**
 * Allows to set all necessary international specific params for a PWPaymentParams Object
 *
 * @see PWPaymentParams
 */
public final class InternationalDirectDebitParams implements IInternationalDirectDebitParams {

    /**
     * Key for setting the IBAN
     *
     * @see InternationalDirectDebitParams#addDirectDebitParams(com.mobile.connect.payment.PWPaymentParams, String, String, String, String, String)
     */
    private static final String KEY_DD_IBAN = "dd_iban";

    /**
     * Key for setting the BIC
     *
     * @see InternationalDirectDebitParams#addDirectDebitParams(com.mobile.connect.payment.PWPaymentParams, String, String, String, String, String)
     */
    private static final String KEY_DD_BIC = "dd_bic";

    /**
     * Key for setting the bank country code
     *
     * @see InternationalDirectDebitParams#addDirectDebitParams(com.mobile.connect.payment.PWPaymentParams, String, String, String, String, String)
     */
    private static final String KEY_DD_BANK_COUNTRY = "dd_bank_country";

    /**
     * Key for setting the bank name
     */
    protected static final String KEY_DD_BANK_NAME = "dd_bank_name";

    /**
     * Key for setting the account holder name
     */
    protected static final String KEY_DD_NAME = "dd_name";

    /**
     * Key for setting the Direct Debit mandate id
     *
     * @see InternationalDirectDebitParams#addDirectDebitParams(com.mobile.connect.payment.PaymentParams, String, String, String, String, String, String)
     */
    private static final String KEY_DD_MANDATE_ID = "dd_mandate_id";

    /**
     * Key for setting the Direct Debit date of signature
     *
     * @see InternationalDirectDebitParams#addDirectDebitParams(com.mobile.connect.payment.PaymentParams, String, String, String, String, String, String)
     */
    private static final String KEY_DD_DATE_OF_SIGNATURE = "dd_date_of_signature";

    /**
     * Key for setting the Direct Debit due date
     *
     * @see InternationalDirectDebitParams#addDirectDebitParams(com.mobile.connect.payment.PaymentParams, String, String, String, String, String, String)
     */
    private static final String KEY_DD_DUE_DATE = "dd_due_date";

    /**
     * PWPaymentParams wrapped around by this helper class
     */
    private PWPaymentParams _wrappedAround;

    /**
     * Adds additional international specific Direct Debit params
     *
     * @param pwPaymentParams the PWPaymentParams object that needs the parameters
     * @param name the account holder
     * @param iban the international account number
     * @param bic the bank identifier code
     * @param bankCountryCode the bank country code
     * @param bankName the name of the bank
     * @throws PWException
     */
    public static void addDirectDebitParams(PWPaymentParams pwPaymentParams, String name, String iban, String bic, String bankCountryCode, String bankName) throws PWException {

        // The holder name must be non-null and non-empty; whitespace-only names pass this check.
        PWException.checkNotNull(name, PWError._getPaymentParamAccountHolderError());
        PWException.checkArgument(name.length() > 0, PWError._getPaymentParamAccountHolderError());

        PWException.checkNotNull(iban, PWError._getPaymentParamAccountNumberError());
        // The pattern is checked before cleaning, so input with spaces or lowercase letters is
        // rejected here even though cleanIban would have normalised it.
        PWException.checkArgument(iban.matches("[0-9A-Z-]+"), PWError._getPaymentParamAccountNumberError());

        // Dashes are stripped here, so an input made only of dashes becomes empty and fails the
        // next check.
        iban = cleanIban(iban);

        PWException.checkArgument(iban.length() > 0, PWError._getPaymentParamAccountNumberError());
        // Fails for IBANs of four characters or fewer, or whose mod-97 check does not give 1.
        PWException.checkArgument(validateIBAN(iban), PWError._getPaymentParamAccountNumberError());

        PWException.checkNotNull(bic, PWError._getPaymentParamBankCodeError());
        // An empty BIC passes this pattern and the length check below, so the BIC is optional
        // here.
        PWException.checkArgument(bic.matches("[0-9A-Z-]*"), PWError._getPaymentParamAccountNumberError());

        bic = cleanBic(bic);

        // Only 0, 8 or 11 characters are accepted, counted after spaces and dashes are removed.
        PWException.checkArgument(bic.length() == 0 | bic.length() == 8 | bic.length() == 11, PWError._getPaymentParamBankCodeError());

        // The values are written into the params map of pwPaymentParams itself, so they persist
        // after this wrapper is discarded.
        InternationalDirectDebitParams internationalDirectDebitParams = wrapAround(pwPaymentParams);

        internationalDirectDebitParams.setName(name);
        internationalDirectDebitParams.setIBAN(iban);
        internationalDirectDebitParams.setBIC(bic);
        // The country code is stored without any null or format check, unlike in the national
        // variant.
        internationalDirectDebitParams.setBankCountryCode(bankCountryCode);

        // A null bank name is stored as an empty string, so getBankName returns "" rather than
        // null after this method.
        if (bankName != null) {

            internationalDirectDebitParams.setBankName(bankName);

        } else {

            internationalDirectDebitParams.setBankName("");
        }
    }

    /**
     * Removes spaces and dashes and uppercases, e.g. "de89-3704" becomes "DE893704".
     */
    private static String cleanIban(String iban) {
        return iban.replace(" ", "").replace("-", "").toUpperCase();
    }

    private static String cleanBic(String bic) {
        return bic.replace(" ", "").replace("-", "").toUpperCase();
    }

    /**
     * Adds the direct debit params to the PWPaymentParams object
     *
     * @param pwPaymentParams the PWPaymentParams object that needs the parameters
     * @param iban international bank account number
     * @param bic the bank identifier code
     * @param name the name of the direct debit recipient
     * @param mandateId the mandate id
     * @param dueDate the due date as string format
     * @param dateOfSignature the date of signature as string format
     * @throws PWException
     */
    public static void addDirectDebitParams(PaymentParams pwPaymentParams, String iban, String bic, String name, String mandateId, String dueDate, String dateOfSignature) throws PWException {

        // Unlike the other overload, there is no character pattern check before cleaning, so
        // lowercase input is accepted and uppercased.
        PWException.checkNotNull(iban, PWError._getPaymentParamsInvalidIBANError());

        iban = cleanIban(iban);

        PWException.checkArgument(validateIBAN(iban), PWError._getPaymentParamsInvalidIBANError());

        // A null BIC skips validation and is stored as null; name, mandate id and dates are stored
        // unchecked.
        if (bic != null) {

            bic = cleanBic(bic);

            PWException.checkArgument(bic.matches("[0-9A-Z-]*"), PWError._getPaymentParamsInvalidBICError());
            PWException.checkArgument(bic.length() == 0 | bic.length() == 8 | bic.length() == 11, PWError._getPaymentParamsInvalidBICError());
       }

        InternationalDirectDebitParams internationalDirectDebitParams = wrapAround(pwPaymentParams);

        internationalDirectDebitParams.setIBAN(iban);
        internationalDirectDebitParams.setName(name);
        internationalDirectDebitParams.setBIC(bic);
        internationalDirectDebitParams.setMandateId(mandateId);
        internationalDirectDebitParams.setDueDate(dueDate);
        internationalDirectDebitParams.setDateOfSignature(dateOfSignature);
    }

    /**
     * Each call creates a new wrapper, but all wrappers share the same underlying params map.
     */
    public static InternationalDirectDebitParams wrapAround(PWPaymentParams pwPaymentParams) {

        return new InternationalDirectDebitParams(pwPaymentParams);
    }

    private InternationalDirectDebitParams(PWPaymentParams pwPaymentParams) {
        super();

        _wrappedAround = pwPaymentParams;
    }

    @Override
    public void mask() {

        if (getIBAN() != null) {

            String originalNumber = getIBAN();

            // Keeps only the last four characters, e.g. "DE89370400440532013000" becomes "3000";
            // values of four or fewer characters are kept whole.
            setIBAN( originalNumber.substring( (originalNumber.length() > 4) ? originalNumber.length() - 4 : 0 ) );
        }
    }

    @Override
    public String getIBAN() {

        return (String) _wrappedAround.getParams().get(KEY_DD_IBAN);
    }

    /**
     * Sets the IBAN that will be used to create the transaction. Important : has be set
     *
     * @param iban the IBAN
     */
    private void setIBAN(String iban) {

        _wrappedAround.getParams().put(KEY_DD_IBAN, iban);
    }

    @Override
    public String getBIC() {

        return (String) _wrappedAround.getParams().get(KEY_DD_BIC);
    }

    /**
     * Sets the bank identifier code that will be used to create the transaction. Important : has be set
     *
     * @param bic the bank identifier code
     */
    private void setBIC(String bic) {

        _wrappedAround.getParams().put(KEY_DD_BIC, bic);
    }

    @Override
    public String getBankCountryCode() {

        return (String) _wrappedAround.getParams().get(KEY_DD_BANK_COUNTRY);
    }

    /**
     * Sets the bank country code that will be used to create the transaction. Important : has be set
     *
     * @param bankCountryCode the code of the country
     */
    private void setBankCountryCode(String bankCountryCode) {

        _wrappedAround.getParams().put(KEY_DD_BANK_COUNTRY, bankCountryCode);
    }

    @Override
    public String getName() {

        return (String) _wrappedAround.getParams().get(KEY_DD_NAME);
    }

    /**
     * Sets the account holder name that will be used to create the transaction. Important : has be set
     *
     * @param name the account holder
     */
    private void setName(String name) {

        _wrappedAround.getParams().put(KEY_DD_NAME, name);
    }

    @Override
    public String getBankName(){

        return (String) _wrappedAround.getParams().get(KEY_DD_BANK_NAME);
    }

    /**
     * Sets the bank name that will be used to create the transaction
     *
     * @param bankName
     */
    private void setBankName(String bankName) {

        _wrappedAround.getParams().put(KEY_DD_BANK_NAME, bankName);
    }

    /**
     * Sets the date of signing the mandate that will be used to create the transaction
     *
     * @param dateOfSignature the date of signature
     */
    private void setDateOfSignature(String dateOfSignature) {

        _wrappedAround.getParams().put(KEY_DD_DATE_OF_SIGNATURE, dateOfSignature);
    }

    /**
     * Sets the due date to the payment that will be used to create the transaction
     *
     * @param dueDate
     */
    private void setDueDate(String dueDate) {

        _wrappedAround.getParams().put(KEY_DD_DUE_DATE, dueDate);
    }

    /**
     * Sets the mandate id
     *
     * @param mandateId the id of the mandate
     */
    private void setMandateId(String mandateId) {

        _wrappedAround.getParams().put(KEY_DD_MANDATE_ID, mandateId);
    }

    /**
     * The mandate id used for direct debit payments
     *
     * @return String
     */
    public String getMandateID(){

        return (String) _wrappedAround.getParams().get(KEY_DD_MANDATE_ID);
    }

    /**
     * The date the mandate was signed
     *
     * @return String
     */
    public String getDateOfSignature(){

        return (String) _wrappedAround.getParams().get(KEY_DD_DATE_OF_SIGNATURE);
    }

    /**
     * The due date as string format
     *
     * @return String
     */
    public String getDueDate(){

        return (String) _wrappedAround.getParams().get(KEY_DD_DUE_DATE);
    }

    /**
     * Validates the iban number
     *
     * @param iban the iban number as a string
     * @return boolean
     */
    public static boolean validateIBAN(String iban){

        boolean result = false;

        // Length must exceed four so the two-letter country code and two check digits can be split
        // off and a BBAN remains.
        if(iban.length() > 4) {

            String countryCode = iban.substring(0, 2);
            String checksum = iban.substring(2, 4);
            // The country code and check digits move to the end, e.g. "GB82WEST..." becomes
            // "WEST...GB82" before letters are converted.
            String bban = iban.substring(4) + countryCode + checksum;

            StringBuilder reducedIBAN = new StringBuilder();

            for(int i = 0; i < bban.length(); i++){

                int code = bban.charAt(i);

                // letters A-Z are replaced by the numbers 10-35
                if( (code >= 65) && (code <= 90) ){

                    // 'A' (65) maps to 10 and 'Z' (90) to 35, so each letter becomes two digits.
                    code -= 55;

                    reducedIBAN.append(code);

                }  else {

                    // Any character other than A-Z is copied as is; if it is not a digit, the
                    // BigInteger constructor below throws NumberFormatException.
                    reducedIBAN.append(bban.charAt(i));
                }
            }

            // BigInteger is used because the digit string is usually far longer than a long can
            // hold.
            BigInteger bigInteger = new BigInteger(reducedIBAN.toString());

            BigInteger modulo97 = bigInteger.mod(new BigInteger("97"));

            // An IBAN is valid when the rearranged number leaves remainder 1 when divided by 97.
            if (modulo97.intValue() == 1){

                result = true;
            }
        }

        return result;
    }
}
