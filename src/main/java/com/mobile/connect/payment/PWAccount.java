package com.mobile.connect.payment;

/**
 * A stored account: its type, its last digits, its holder and the token to pay with it.
 *
 * @see PWAccountFactory
 */
public interface PWAccount {
}
