/*
 * Validates card details, stores them as string entries in the key-value map of a PWPaymentParams,
 * and reads them back. addCreditCardParams checks every argument first, then wraps the given
 * params and writes each field through private setters. The wrapper holds only a reference, so all
 * state lives in the shared map and any wrapper over the same params sees the same values.
 * checkLuhn supplies the checksum test applied to the card number, and mask later blanks the CVV
 * and shortens the number to its last four digits.
 */
package com.mobile.connect.payment.credit;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.PWPaymentParams;

public class CreditCardParams implements ICreditCardParams {

    /**
     * Map keys for each card field; the cc_ prefix keeps them apart from the dc_ keys used for
     * debit cards, so the two kinds of entry never share a key in one map.
     */
    private static final String KEY_CC_NAME = "cc_name";
    private static final String KEY_CC_TYPE = "cc_type";
    private static final String KEY_CC_NUMBER = "cc_number";
    private static final String KEY_CC_YEAR = "cc_year";
    private static final String KEY_CC_MONTH = "cc_month";
    private static final String KEY_CC_CVV = "cc_cvv";

    /**
     * Entry d holds the digit sum of 2 times d, the value Luhn adds for a doubled digit: entry 7
     * is 5 because 14 gives 1 + 4.
     */
    private static int[] LUHN_DOUBLE_MAPPING = {0, 2, 4, 6, 8, 1, 3, 5, 7, 9};


    /**
     * Params whose map every getter and setter reads and writes; this class keeps no field values
     * of its own.
     */
    private PWPaymentParams _wrappedAround;

    /**
     * Tests if a string of digits represents a valid credit card number.
     * The result is determined using the Luhn algorithm.
     *
     * @param cardNumber The credit card number to be tested.
     * @return <code>true</code> if the credit card number is valid, <code>false</code> otherwise.
     */
    public static boolean checkLuhn(String cardNumber) {
        boolean isValid = false;

        // Non-digits such as spaces or dashes are dropped, so "1-8" is checked as "18"; a string
        // with no digits at all gives false.
        String number = cardNumber.replaceAll("[^0-9]", "");
        if (number.length() == 0) {
            return isValid;
        }

        // Reversing puts the check digit at index 0, so every odd index is a digit Luhn doubles,
        // whatever the length of the number.
        String reversed = new StringBuffer(number).reverse().toString();

        int sum = 0;
        for (int i = 0; i < reversed.length(); i++) {
            int digit = Character.digit(reversed.charAt(i), 10);
            // Trace for "18": reversed it is "81", index 0 adds 8, index 1 maps 1 to 2, the sum is
            // 10, so the number is valid.
            if (i % 2 == 1) {
                digit = LUHN_DOUBLE_MAPPING[digit];
            }
            sum += digit;
        }

        if (sum % 10 == 0) {
            isValid = true;
        }

        return isValid;
    }

    public static void addCreditCardParams(PWPaymentParams params, String accountHolder, PWCreditCardType type, String number, String expiryYear, String expiryMonth, String cvv) throws PWException {

        // All checks run before the params are wrapped, so nothing is written to the map until
        // every argument has passed.
        PWException.checkNotNull(accountHolder, PWError._getPaymentParamAccountHolderError());
        PWException.checkArgument(accountHolder.length() > 0, PWError._getPaymentParamAccountHolderError());

        PWException.checkNotNull(number, PWError._getPaymentParamAccountNumberError());
        PWException.checkArgument(number.matches("[0-9-]+"), PWError._getPaymentParamAccountNumberError());
        // Dashes are allowed only as separators and are stripped, so "1234-5678-9012" counts as 12
        // digits and just meets the 12 to 19 range checked next.
        number = number.replace("-", "");

        PWException.checkArgument(number.length() >= 12 && number.length() <= 19, PWError._getPaymentParamAccountNumberError());
        PWException.checkArgument(checkLuhn(number), PWError._getPaymentParamAccountNumberError());

        PWException.checkNotNull(expiryMonth, PWError._getPaymentParamCardMonthMalformedError());
        // Only lengths are enforced here: the month must be two characters and the year four.
        PWException.checkArgument(expiryMonth.length() == 2, PWError._getPaymentParamCardMonthMalformedError());

        PWException.checkNotNull(expiryYear, PWError._getPaymentParamCardYearMalformedError());
        PWException.checkArgument(expiryYear.length() == 4, PWError._getPaymentParamCardYearMalformedError());

        // The CVV is optional; when given it must be three or four digits.
        if (cvv != null) {
            PWException.checkArgument(cvv.matches("[0-9]+"), PWError._getPaymentParamInvalidCVVError());
            PWException.checkArgument(!(cvv.length() < 3 || cvv.length() > 4), PWError._getPaymentParamInvalidCVVError());
        }

        PWException.checkNotNull(type, PWError._getPaymentParamInvalidCCBrand());

        CreditCardParams creditCardParams = CreditCardParams.wrapAround(params);

        // A missing CVV is stored as an empty string, so the CVV key is always present after this
        // call.
        if (cvv == null) {
            creditCardParams.setCCCVV("");
        } else {
            creditCardParams.setCCCVV(cvv);
        }

        creditCardParams.setCCMonth(expiryMonth);
        creditCardParams.setCCType(type);
        creditCardParams.setCCYear(expiryYear);
        // The number is stored without dashes, as cleaned during validation.
        creditCardParams.setCCNumber(number);
        creditCardParams.setName(accountHolder);
    }

    public static CreditCardParams wrapAround(PWPaymentParams params) {
        return new CreditCardParams(params);
    }

    private CreditCardParams(PWPaymentParams params) {
        _wrappedAround = params;
    }

    //*******************************************************************************************
    //************************* ICreditCardParams Implementation ********************************
    //*******************************************************************************************

    @Override
    public void mask() {
        // Masking blanks the CVV and keeps only the last four characters of the number, so
        // "1234567812345678" becomes "5678"; a number of four or fewer characters is left whole.
        setCCCVV("");
        if (getCCNumber() != null) {
            String number = getCCNumber();
            setCCNumber(number.substring(number.length() > 4 ? number.length()-4 : 0));
        }
    }

    @Override
    public String getName() {
        return _wrappedAround.getParams().get(KEY_CC_NAME);
    }

    private void setName(String pName) {
        _wrappedAround.getParams().put(KEY_CC_NAME, pName);
    }

    @Override
    public PWCreditCardType getCCType() {
        // Turns the stored identifier back into the enum; this yields null when the key is absent
        // or matches no type.
        return PWCreditCardType.getByIdentifier(_wrappedAround.getParams().get(KEY_CC_TYPE));
    }

    private void setCCType(PWCreditCardType pType) {
        _wrappedAround.getParams().put(KEY_CC_TYPE, pType.getIdentifier());
    }

    @Override
    public String getCCNumber() {
        return _wrappedAround.getParams().get(KEY_CC_NUMBER);
    }

    private void setCCNumber(String pNumber) {
        _wrappedAround.getParams().put(KEY_CC_NUMBER, pNumber);
    }

    @Override
    public String getCCYear() {
        return _wrappedAround.getParams().get(KEY_CC_YEAR);
    }

    private void setCCYear(String pYear) {
        _wrappedAround.getParams().put(KEY_CC_YEAR, pYear);
    }

    @Override
    public String getCCMonth() {
        return _wrappedAround.getParams().get(KEY_CC_MONTH);
    }

    private void setCCMonth(String pMonth) {
        _wrappedAround.getParams().put(KEY_CC_MONTH, pMonth);
    }

    @Override
    public String getCCCVV() {
        return _wrappedAround.getParams().get(KEY_CC_CVV);
    }

    private void setCCCVV(String pCVV) {
        _wrappedAround.getParams().put(KEY_CC_CVV, pCVV);
    }

}
