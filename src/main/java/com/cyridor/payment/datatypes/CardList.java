/*
 * Holds the client's cards in one public list that starts out empty.
 */
package com.cyridor.payment.datatypes;

import com.cyridor.common.cardpay.ClientCard;

import java.util.ArrayList;

/**
 * The client's registered cards.
 */
public class CardList {
	public ArrayList<ClientCard> cards = new ArrayList<ClientCard>();
}
