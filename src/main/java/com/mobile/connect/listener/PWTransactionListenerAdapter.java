package com.mobile.connect.listener;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.provider.PWTransaction;

/**
 * Utility class for stubbing the
 * {@link com.mobile.connect.listener.PWTransactionListener} to allow only overriding selected methods
 * in implementing classes.
 */
public class PWTransactionListenerAdapter implements PWTransactionListener {

  /**
   * {@code public void transactionSucceeded(PWTransaction transaction)} implementation does nothing.
   */
  @Override
  public void transactionSucceeded(PWTransaction aTransaction) {
  }

  /**
   * {@code public void transactionFailed(PWTransaction transaction, PWError error)} implementation does nothing.
   */
  @Override
  public void transactionFailed(PWTransaction transaction, PWError error) {
  }

  /**
   * {@code public void creationAndRegistrationSucceeded(PWTransaction transaction) }implementation does nothing.
   */
  @Override
  public void creationAndRegistrationSucceeded(PWTransaction transaction) {
  }

  /**
   * {@code public void creationAndRegistrationFailed(PWTransaction transaction, PWError error)} implementation does nothing.
   */
  @Override
  public void creationAndRegistrationFailed(PWTransaction transaction, PWError error) {
  }
}
