package com.mobile.connect.payment;

import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.credit.CreditCardParams;
import com.mobile.connect.payment.credit.PWCreditCardType;

/**
 * The PWPaymentParamsFactory implementation.
 */
public class PaymentParamsFactory implements PWPaymentParamsFactory {

  /**
   * A token transaction charges nothing; the registration form still states an amount and a
   * currency.
   */
  private static final double TOKENIZATION_AMOUNT = 0.0;
  /**
   * The same currency is used for every token transaction, whatever the card.
   */
  private static final PWCurrency TOKENIZATION_CURRENCY = PWCurrency.EURO;

  /**
   * @see PWPaymentParamsFactory#createCreditCardTokenizationParams(String, PWCreditCardType, String, String, String, String)
   */
  @Override
  public PWPaymentParams createCreditCardTokenizationParams(String accountHolder, PWCreditCardType type, String number, String expiryYear, String expiryMonth, String cvv) throws PWException {
    PaymentParams params = new PaymentParams(PWPaymentScheme.CREDIT_CARD, TOKENIZATION_CURRENCY, TOKENIZATION_AMOUNT);
    // On an invalid value this throws PWException, so a partly filled params object is never
    // returned to the caller.
    CreditCardParams.addCreditCardParams(params, accountHolder, type, number, expiryYear, expiryMonth, cvv);
    return params;
  }
}
