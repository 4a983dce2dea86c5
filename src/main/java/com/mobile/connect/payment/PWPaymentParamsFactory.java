package com.mobile.connect.payment;

import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.credit.PWCreditCardType;

/**
 * Creates the PWPaymentParams for the transactions of a provider.
 */
public interface PWPaymentParamsFactory {

  /**
   * Creates the parameters of a token transaction for a credit card.
   *
   * @param accountHolder the card holder's name
   * @param type          the card brand
   * @param number        the card number, digits and dashes
   * @param expiryYear    the expiry year, YYYY
   * @param expiryMonth   the expiry month, MM
   * @param cvv           the 3 or 4 digit verification code, may be null
   * @return the payment params
   * @throws PWException if a value is invalid
   */
  PWPaymentParams createCreditCardTokenizationParams(String accountHolder, PWCreditCardType type, String number, String expiryYear, String expiryMonth, String cvv) throws PWException;
}
