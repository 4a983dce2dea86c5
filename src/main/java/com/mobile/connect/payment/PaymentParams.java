/*
 * Holds one transaction's parameters in plain fields. Scheme, currency and amount are set only by
 * the constructor, since the class has no setters for them. The account data and the criterions
 * live in two maps created along with the object. The getters hand out those maps themselves, so
 * wrappers such as CreditCardParams.addCreditCardParams fill in the account data by writing into
 * the map that getParams returns.
 */
package com.mobile.connect.payment;

import java.util.HashMap;
import java.util.Map;

/**
 * The PWPaymentParams implementation. The account data is added to the params map by the typed
 * wrappers, e.g. CreditCardParams.addCreditCardParams.
 */
public class PaymentParams implements PWPaymentParams {

  private PWPaymentScheme _scheme;
  private PWCurrency _currency;
  private double _amount;

  /**
   * Created with the object and never reassigned in this class, so getParams never returns null
   * and every caller sees the same map.
   */
  private Map<String, String> _params = new HashMap<String, String>();
  /**
   * Also created eagerly, which is what lets getCriterions promise a map that is never null.
   */
  private Map<String, String> _criterions = new HashMap<String, String>();

  private String _subject;
  private String _customIdentifier;

  private String _customerGivenName;
  private String _customerFamilyName;
  private String _customerAddressStreet;
  private String _customerAddressZip;
  private String _customerAddressCity;
  private String _customerAddressState;
  private String _customerAddressCountryCode;
  private String _customerEmail;
  private String _customerIP;

  private PWCaptureMethod _captureMethod;
  private PWPaymentLocation _paymentLocation;

  /**
   * Nothing is checked here: a null scheme or currency and any amount, zero or negative included,
   * are stored as given. The tokenization factory, for example, passes 0.0.
   */
  public PaymentParams(PWPaymentScheme scheme, PWCurrency currency, double amount) {
    _scheme = scheme;
    _currency = currency;
    _amount = amount;
  }

  @Override
  public PWPaymentScheme getScheme() {
    return _scheme;
  }

  @Override
  public Map<String, String> getParams() {
    // Returns the live map, not a copy, so a put by any caller changes this object's account data.
    return _params;
  }

  @Override
  public PWCurrency getCurrency() {
    return _currency;
  }

  @Override
  public double getAmount() {
    return _amount;
  }

  @Override
  public String getSubject() {
    return _subject;
  }

  @Override
  public String getCustomIdentifier() {
    return _customIdentifier;
  }

  @Override
  public void setCustomIdentifier(String customIdentifier) {
    _customIdentifier = customIdentifier;
  }

  @Override
  public Map<String, String> getCriterions() {
    return _criterions;
  }

  @Override
  public String getCustomerGivenName() {
    return _customerGivenName;
  }

  @Override
  public String getCustomerFamilyName() {
    return _customerFamilyName;
  }

  @Override
  public String getCustomerAddressStreet() {
    return _customerAddressStreet;
  }

  @Override
  public String getCustomerAddressZip() {
    return _customerAddressZip;
  }

  @Override
  public String getCustomerAddressCity() {
    return _customerAddressCity;
  }

  @Override
  public String getCustomerAddressState() {
    return _customerAddressState;
  }

  @Override
  public String getCustomerAddressCountryCode() {
    return _customerAddressCountryCode;
  }

  @Override
  public String getCustomerEmail() {
    return _customerEmail;
  }

  @Override
  public String getCustomerIP() {
    return _customerIP;
  }

  @Override
  public PWCaptureMethod getCaptureMethod() {
    return _captureMethod;
  }

  @Override
  public PWPaymentLocation getPaymentLocation() {
    return _paymentLocation;
  }
}
