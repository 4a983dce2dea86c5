// Stand-in for the Conekta SDK's Card (card billing service): the card data to tokenise.
package io.conekta.conektasdk;

public class Card {
    final String mName;
    final String mNumber;
    final String mCvc;
    final String mExpMonth;
    final String mExpYear;

    public Card(String name, String number, String cvc, String expMonth, String expYear) {
        mName = name;
        mNumber = number;
        mCvc = cvc;
        mExpMonth = expMonth;
        mExpYear = expYear;
    }
}
