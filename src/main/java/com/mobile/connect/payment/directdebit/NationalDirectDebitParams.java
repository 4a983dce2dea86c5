package com.mobile.connect.payment.directdebit;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.PWPaymentParams;

/**
 * Allows to set all necessary national specific params for a PWPaymentParams Object
 *
 * @see PWPaymentParams
 */
public final class NationalDirectDebitParams implements INationalDirectDebitParams {

    /**
     * Key for setting the bank identifier
     *
     * @see NationalDirectDebitParams#addDirectDebitParams(com.mobile.connect.payment.PWPaymentParams, String, String, String, String, String)
     */
    private static final String KEY_DD_BANK_IDENTIFIER = "dd_bank_identifier";

    /**
     * Key for setting the bank account number
     *
     * @see NationalDirectDebitParams#addDirectDebitParams(com.mobile.connect.payment.PWPaymentParams, String, String, String, String, String)
     */
    private static final String KEY_DD_BANK_ACCOUNT = "dd_account_number";

    /**
     * Key for setting the bank country code
     *
     * @see NationalDirectDebitParams#addDirectDebitParams(com.mobile.connect.payment.PWPaymentParams, String, String, String, String, String)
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
     * PWPaymentParams wrapped around by this helper class
     */
    private PWPaymentParams _wrappedAdound;

    /**
     * Adds additional national specific Direct Debit params.
     *
     * @param pwPaymentParams the PWPaymentParams object that needs the parameters
     * @param name the account holder name
     * @param bankAccountNumber the bank account identifier
     * @param bankIdentifier the national bank identifier
     * @param bankCountryCode the bank country code
     * @param bankName the name of the bank
     */
    public static void addDirectDebitParams(PWPaymentParams pwPaymentParams, String name, String bankAccountNumber, String bankIdentifier, String bankCountryCode, String bankName) throws PWException {

        PWException.checkNotNull(name, PWError._getPaymentParamAccountHolderError());
        PWException.checkArgument(name.length() > 0, PWError._getPaymentParamAccountHolderError());

        PWException.checkNotNull(bankAccountNumber, PWError._getPaymentParamAccountNumberError());
        // Only digits and dashes are allowed, with at least one character before dashes are
        // removed.
        PWException.checkArgument(bankAccountNumber.matches("[0-9-]+"), PWError._getPaymentParamAccountNumberError());

        // Dashes are removed after the pattern check, so "123-456" is stored as "123456" and a
        // dash-only value fails the next check.
        bankAccountNumber = bankAccountNumber.replace("-", "");

        PWException.checkArgument(bankAccountNumber.length() > 0, PWError._getPaymentParamAccountNumberError());

        PWException.checkNotNull(bankIdentifier, PWError._getPaymentParamBankCodeError());
        // The bank identifier follows the same rule as the account number: digits and dashes,
        // dashes stripped, result non-empty.
        PWException.checkArgument(bankIdentifier.matches("[0-9-]+"), PWError._getPaymentParamBankCodeError());

        bankIdentifier = bankIdentifier.replace("-", "");

        PWException.checkArgument(bankIdentifier.length() > 0, PWError._getPaymentParamBankCodeError());

        PWException.checkNotNull(bankCountryCode, PWError._getPaymentParamCountryCodeError());
        // Only the length is checked, so any two characters are accepted as a country code.
        PWException.checkArgument(bankCountryCode.length() == 2, PWError._getPaymentParamCountryCodeError());

        // Values go into the shared params map of pwPaymentParams, not into this wrapper.
        NationalDirectDebitParams nationalDirectDebitParams = wrapAround(pwPaymentParams);

        nationalDirectDebitParams.setName(name);
        nationalDirectDebitParams.setBankIdentifier(bankIdentifier);
        nationalDirectDebitParams.setBankAccountNumber(bankAccountNumber);
        nationalDirectDebitParams.setBankCountryCode(bankCountryCode);

        if(bankName != null){

            nationalDirectDebitParams.setBankName(bankName);

        } else {

            // A null bank name is stored as an empty string so the key is always present after
            // this method.
            nationalDirectDebitParams.setBankName("");
        }
    }

    public static NationalDirectDebitParams wrapAround(PWPaymentParams pwPaymentParams) {

        return new NationalDirectDebitParams(pwPaymentParams);
    }

    private NationalDirectDebitParams(PWPaymentParams pwPaymentParams) {
        super();

        _wrappedAdound = pwPaymentParams;
    }

    @Override
    public void mask() {

        if(getBankAccountNumber() != null) {

            String originalNumber = getBankAccountNumber();

            // Keeps only the last four characters, e.g. "0532013000" becomes "3000"; shorter
            // numbers are kept whole.
            setBankAccountNumber(originalNumber.substring((originalNumber.length() > 4) ? originalNumber.length() - 4 : 0));
        }
    }

    @Override
    public String getBankIdentifier() {

        return (String) _wrappedAdound.getParams().get(KEY_DD_BANK_IDENTIFIER);
    }

    /**
     * Sets the national bank identifier
     *
     * @param bankIdentifier the bank identifier
     */
    private void setBankIdentifier(String bankIdentifier) {

        _wrappedAdound.getParams().put(KEY_DD_BANK_IDENTIFIER, bankIdentifier);
    }

    @Override
    public String getBankAccountNumber() {

        return (String) _wrappedAdound.getParams().get(KEY_DD_BANK_ACCOUNT);
    }

    /**
     * Sets the bank account number
     *
     * @param accountNumber the bank account number
     */
    private void setBankAccountNumber(String accountNumber) {

        _wrappedAdound.getParams().put(KEY_DD_BANK_ACCOUNT, accountNumber);
    }

    @Override
    public String getBankCountryCode() {

        return (String) _wrappedAdound.getParams().get(KEY_DD_BANK_COUNTRY);
    }

    /**
     * Sets the bank country code
     *
     * @param bankCountryCode the bank country code as two letters
     */
    private void setBankCountryCode(String bankCountryCode) {

        _wrappedAdound.getParams().put(KEY_DD_BANK_COUNTRY, bankCountryCode);
    }

    @Override
    public String getName() {

        return (String) _wrappedAdound.getParams().get(KEY_DD_NAME);
    }

    /**
     * Sets the name of the account holder
     *
     * @param name the name of the account holder
     */
    private void setName(String name) {

        _wrappedAdound.getParams().put(KEY_DD_NAME, name);
    }

    @Override
    public String getBankName() {

        return (String) _wrappedAdound.getParams().get(KEY_DD_BANK_NAME);
    }

    /**
     * Sets the bank name
     *
     * @param bankName the bank name
     */
    private void setBankName(String bankName) {

        _wrappedAdound.getParams().put(KEY_DD_BANK_NAME, bankName);
    }
}
