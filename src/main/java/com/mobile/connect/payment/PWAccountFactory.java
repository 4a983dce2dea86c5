package com.mobile.connect.payment;

import com.mobile.connect.exception.PWException;

import java.util.List;

/**
 * Turns lists of stored accounts into a string and back, so an application can keep them.
 */
public interface PWAccountFactory {

  /**
   * Restores an account list from the string made by serializeAccountList.
   *
   * @throws PWException if the string does not hold an account list
   */
  List<PWAccount> deserializeAccountList(String serialized) throws PWException;

  /**
   * Turns an account list into a string.
   */
  String serializeAccountList(List<PWAccount> accounts);
}
