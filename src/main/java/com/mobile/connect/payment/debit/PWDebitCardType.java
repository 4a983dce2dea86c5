/*
 * Lists the supported debit card brands with the identifier stored in payment params, and maps an
 * identifier back to its brand.
 */
package com.mobile.connect.payment.debit;

public enum PWDebitCardType {
    MAESTRO("maestro");

    private String _identifier;

    private PWDebitCardType(String identifier) {
        _identifier = identifier;
    }

    public String getIdentifier() {
        return _identifier;
    }

    /**
     * Returns null for a null or unknown identifier, since equals never matches null.
     */
    public static PWDebitCardType getByIdentifier(String identifier) {
        for (PWDebitCardType cardType : PWDebitCardType.values()) {
            if (cardType.getIdentifier().equals(identifier)) {
                return cardType;
            }
        }
        return null;
    }
}
