/*
 * Links payment schemes to two-letter token prefixes so a token string can carry its scheme in the
 * form "prefix.raw". addPrefix builds that form, tokenTypeForToken and paymentSchemeForToken read
 * the scheme back from the first two characters, and rawToken removes the first three.
 */
package com.mobile.connect.provider;

import com.mobile.connect.payment.PWPaymentScheme;

/**
 * The token type for obtaining a token.
 *
 */
public enum TokenType{
    /**
     * Credit card token.
     */
    PWCreditToken("cc", PWPaymentScheme.CREDIT_CARD),
    /**
     * Direct debit token.
     */
    PWDirectDebitToken("dd", PWPaymentScheme.DIRECT_DEBIT_INTERNATIONAL),
    /**
    * Token for a debit card.
    */
    PWDebitCardToken("dc", PWPaymentScheme.DEBIT_CARD);


    private String tokenPrefix;

    private final PWPaymentScheme paymentScheme;

    TokenType(String tokenPrefix, PWPaymentScheme paymentScheme) {
        this.tokenPrefix = tokenPrefix;
        this.paymentScheme = paymentScheme;
    }

    public PWPaymentScheme getPaymentScheme() {
        return paymentScheme;
    }

    /**
     * Both direct debit schemes map to PWDirectDebitToken, so a token made for
     * DIRECT_DEBIT_NATIONAL reads back as DIRECT_DEBIT_INTERNATIONAL. Any scheme not listed gives
     * null.
     */
    public static TokenType valueOf(PWPaymentScheme paymentScheme) {

        TokenType tokenType = null;

        switch (paymentScheme) {

            case CREDIT_CARD:

                tokenType = PWCreditToken;

                break;

            case DIRECT_DEBIT_NATIONAL:
                case DIRECT_DEBIT_INTERNATIONAL:

                tokenType = PWDirectDebitToken;

                break;

            case DEBIT_CARD:

                tokenType = PWDebitCardToken;

                break;
        }

        return tokenType;
    }

    /**
     * For example, token "abc" with CREDIT_CARD gives "cc.abc". A scheme with no token type gives
     * a null tokenType here, and reading its prefix then throws NullPointerException.
     */
    public static String addPrefix(String token, PWPaymentScheme paymentScheme) {

        TokenType tokenType = valueOf(paymentScheme);

        return tokenType.tokenPrefix + "." + token;
    }

    /**
     * Only the first two characters are compared. An unknown prefix gives null, and a token
     * shorter than two characters throws.
     */
    public static TokenType tokenTypeForToken(String token) {

        String tokenPrefix = token.substring(0, 2);

        TokenType tokenType = null;

        switch (tokenPrefix) {

            case "cc":

                tokenType = PWCreditToken;

                break;

            case "dd":

                tokenType = PWDirectDebitToken;

                break;

            case "dc":

                tokenType = PWDebitCardToken;

                break;
        }

        return tokenType;
    }

    public static PWPaymentScheme paymentSchemeForToken(String token){

        TokenType tokenType = tokenTypeForToken(token);

        return (tokenType != null) ? tokenType.getPaymentScheme() : null;
    }

    /**
     * Drops the prefix and its dot, so "cc.abc" gives "abc".
     */
    public static String rawToken(String token){

        String rawToken = token.substring(3);

        return rawToken;
    }
}
