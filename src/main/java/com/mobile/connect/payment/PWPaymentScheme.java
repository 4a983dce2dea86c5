package com.mobile.connect.payment;

/**
 * The kind of payment data a PWPaymentParams object carries. The BLANK schemes carry no account
 * data; they refer to an earlier transaction.
 */
public enum PWPaymentScheme {
  DIRECT_DEBIT_NATIONAL,
  DIRECT_DEBIT_INTERNATIONAL,
  CREDIT_CARD,
  DEBIT_CARD,
  /**
   * TOKEN carries a stored token instead of account data, and TokenParams reads it.
   */
  TOKEN,
  BLANK_DIRECT_DEBIT_NATIONAL,
  BLANK_DIRECT_DEBIT_INTERNATIONAL,
  BLANK_CREDIT_CARD,
  BLANK_DEBIT_CARD
}
