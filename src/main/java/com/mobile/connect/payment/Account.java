/*
 * Holds a stored payment account's type, card brand, digits, holder and token in plain fields,
 * with no checks. Each setter returns this, so an account can be built in one chained expression,
 * e.g. new Account().setAccountType(t).setDigits(d).setToken(k).
 */
package com.mobile.connect.payment;

import com.mobile.connect.payment.credit.PWCreditCardType;

/**
 * The PWAccount implementation; the setters return the account so calls can be chained.
 */
public class Account implements PWAccount {

  /**
   * Every field stays null until its setter is called, and the setters accept null as well.
   */
  private AccountType _accountType;
  private PWCreditCardType _creditCardType;
  private String _digits;
  private String _holder;
  private String _token;

  public AccountType getAccountType() {
    return _accountType;
  }

  public Account setAccountType(AccountType accountType) {
    _accountType = accountType;
    return this;
  }

  /**
   * @return the card brand; only set for credit card accounts
   */
  public PWCreditCardType getCreditCardType() {
    return _creditCardType;
  }

  public Account setCreditCardType(PWCreditCardType creditCardType) {
    _creditCardType = creditCardType;
    return this;
  }

  public String getDigits() {
    return _digits;
  }

  public Account setDigits(String digits) {
    _digits = digits;
    return this;
  }

  public String getHolder() {
    return _holder;
  }

  public Account setHolder(String holder) {
    _holder = holder;
    return this;
  }

  public String getToken() {
    return _token;
  }

  public Account setToken(String token) {
    _token = token;
    return this;
  }
}
