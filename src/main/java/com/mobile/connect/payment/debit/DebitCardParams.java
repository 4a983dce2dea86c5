/*
 * Validates debit card details, stores them as dc_ string entries in the map of a PWPaymentParams,
 * and reads them back through getters. addDebitCardParams checks every argument, then wraps the
 * params and writes each field; the wrapper keeps only a reference, so all state sits in the
 * shared map. Unlike the credit card path, the number is checked only for digits and dashes, with
 * no length or checksum test. mask blanks the CVV and shortens the number to its last four digits.
 */
package com.mobile.connect.payment.debit;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.PWPaymentParams;

public class DebitCardParams implements IDebitCardParams {

    /**
     * Keys for each field in the params map; besides the card fields, the start date and issue
     * number also have keys and getters here.
     */
    private static final String KEY_DC_NAME = "dc_name";
    private static final String KEY_DC_TYPE = "dc_type";
    private static final String KEY_DC_NUMBER = "dc_number";
    private static final String KEY_DC_EXPIRYYEAR = "dc_year";
    private static final String KEY_DC_EXPIRYMONTH = "dc_month";
    private static final String KEY_DC_CVV = "dc_cvv";
    private static final String KEY_DC_ISSUENUMBER = "dc_issuenumber";
    private static final String KEY_DC_STARTYEAR = "dc_start_year";
    private static final String KEY_DC_STARTMONTH = "dc_start_month";


    /**
     * Params whose map holds every value; this class stores none itself.
     */
    private PWPaymentParams _wrappedAround;

    private DebitCardParams(PWPaymentParams params) {
        _wrappedAround = params;
    }

    public static void addDebitCardParams(PWPaymentParams params, String accountHolder, PWDebitCardType type, String number, String expiryYear, String expiryMonth, String cvv) throws PWException {

        // Validation comes before wrapping, so a rejected argument leaves the map untouched.
        PWException.checkNotNull(accountHolder, PWError._getPaymentParamAccountHolderError());
        PWException.checkArgument(accountHolder.length() > 0, PWError._getPaymentParamAccountHolderError());

        PWException.checkNotNull(number, PWError._getPaymentParamAccountNumberError());
        PWException.checkArgument(number.matches("[0-9-]+"), PWError._getPaymentParamAccountNumberError());
        // Dashes are stripped after the pattern check, so "6759-1234" is stored as "67591234"; its
        // length is not limited.
        number = number.replace("-", "");

        PWException.checkNotNull(expiryMonth, PWError._getPaymentParamCardMonthMalformedError());
        // Only the lengths are enforced: two characters for the month and four for the year.
        PWException.checkArgument(expiryMonth.length() == 2, PWError._getPaymentParamCardMonthMalformedError());

        PWException.checkNotNull(expiryYear, PWError._getPaymentParamCardYearMalformedError());
        PWException.checkArgument(expiryYear.length() == 4, PWError._getPaymentParamCardYearMalformedError());

        // A CVV is optional; if present it must be three or four digits.
        if (cvv != null) {
            PWException.checkArgument(cvv.matches("[0-9]+"), PWError._getPaymentParamInvalidCVVError());
            PWException.checkArgument(!(cvv.length() < 3 || cvv.length() > 4), PWError._getPaymentParamInvalidCVVError());
        }

        PWException.checkNotNull(type, PWError._getPaymentParamInvalidDCBrand());

        DebitCardParams debitCardParams = DebitCardParams.wrapAround(params);

        // Storing an empty string keeps the CVV key present even when no CVV was given.
        if (cvv == null) {
            debitCardParams.setCVV("");
        } else {
            debitCardParams.setCVV(cvv);
        }

        debitCardParams.setMonth(expiryMonth);
        debitCardParams.setType(type);
        debitCardParams.setYear(expiryYear);
        debitCardParams.setNumber(number);
        debitCardParams.setName(accountHolder);
    }

    public static DebitCardParams wrapAround(PWPaymentParams params) {
        return new DebitCardParams(params);
    }

    private void setName(String pName) {
        _wrappedAround.getParams().put(KEY_DC_NAME, pName);
    }

    private void setNumber(String pNumber) {
        _wrappedAround.getParams().put(KEY_DC_NUMBER, pNumber);
    }


    private void setYear(String pYear) {
        _wrappedAround.getParams().put(KEY_DC_EXPIRYYEAR, pYear);
    }

    private void setCVV(String pCVV) {
        _wrappedAround.getParams().put(KEY_DC_CVV, pCVV);
    }

    private void setMonth(String pMonth) {
        _wrappedAround.getParams().put(KEY_DC_EXPIRYMONTH, pMonth);
    }

    private void setType(PWDebitCardType cardType) {
        _wrappedAround.getParams().put(KEY_DC_TYPE, cardType.getIdentifier());
    }

    private void setStartMonth(String pMonth) {
        _wrappedAround.getParams().put(KEY_DC_STARTMONTH, pMonth);
    }

    private void setStartYear(String pYear) {
        _wrappedAround.getParams().put(KEY_DC_STARTYEAR, pYear);
    }

    private void setIssueNumber(String number) {
        _wrappedAround.getParams().put(KEY_DC_ISSUENUMBER, number);
    }


    @Override
    public String getName() {
        return _wrappedAround.getParams().get(KEY_DC_NAME);
    }

    @Override
    public String getNumber() {
        return _wrappedAround.getParams().get(KEY_DC_NUMBER);
    }

    @Override
    public String getExpiryYear() {
        return _wrappedAround.getParams().get(KEY_DC_EXPIRYYEAR);
    }

    @Override
    public String getExpiryMonth() {
        return _wrappedAround.getParams().get(KEY_DC_EXPIRYMONTH);
    }

    @Override
    public String getCVV() {
        return _wrappedAround.getParams().get(KEY_DC_CVV);
    }

    @Override
    public PWDebitCardType getType() {
        // Null when the type key is absent or holds no known identifier.
        return PWDebitCardType.getByIdentifier(_wrappedAround.getParams().get(KEY_DC_TYPE));
    }

    /**
     * addDebitCardParams never sets the start or issue keys, so these getters return null unless
     * the map already holds them.
     */
    @Override
    public String getStartYear() {
        return _wrappedAround.getParams().get(KEY_DC_STARTYEAR);
    }

    @Override
    public String getStartMonth() {
        return _wrappedAround.getParams().get(KEY_DC_STARTMONTH);
    }

    @Override
    public String getIssueNumber() {
        return _wrappedAround.getParams().get(KEY_DC_ISSUENUMBER);
    }

    @Override
    public void mask() {
        // Blanks the CVV and keeps the last four characters of the number: "67591234" becomes
        // "1234"; four or fewer characters stay whole.
        setCVV("");
        if (getNumber() != null) {
            String number = getNumber();
            setNumber(number.substring(number.length() > 4 ? number.length()-4 : 0));
        }
    }


}
