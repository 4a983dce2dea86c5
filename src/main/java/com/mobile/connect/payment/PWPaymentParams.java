package com.mobile.connect.payment;

import java.util.Map;

/**
 * The parameters of a transaction: scheme, amount and currency, the account data of the scheme
 * (kept in the params map and read through the typed wrappers such as CreditCardParams) and the
 * optional customer and location details sent with the payment.
 *
 * @see PWPaymentParamsFactory
 */
public interface PWPaymentParams {

  /**
   * The scheme decides which typed wrapper can read the params map. A BLANK scheme carries no
   * account data.
   */
  PWPaymentScheme getScheme();

  /**
   * The account data of the scheme, by key.
   */
  Map<String, String> getParams();

  PWCurrency getCurrency();

  double getAmount();

  String getSubject();

  String getCustomIdentifier();

  /**
   * This is the only setter of the interface. The other values are read only.
   */
  void setCustomIdentifier(String customIdentifier);

  /**
   * Additional values sent as CRITERION.name, by name; never null.
   */
  Map<String, String> getCriterions();

  String getCustomerGivenName();

  String getCustomerFamilyName();

  String getCustomerAddressStreet();

  String getCustomerAddressZip();

  String getCustomerAddressCity();

  String getCustomerAddressState();

  String getCustomerAddressCountryCode();

  String getCustomerEmail();

  String getCustomerIP();

  PWCaptureMethod getCaptureMethod();

  PWPaymentLocation getPaymentLocation();
}
