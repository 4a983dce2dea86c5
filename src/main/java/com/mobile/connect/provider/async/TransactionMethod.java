package com.mobile.connect.provider.async;

/**
 * The kinds of transaction the gateway executes, each with the payment code it is sent and
 * reported under.
 */
public enum TransactionMethod {
    PREAUTHORIZATION("PA"),
    DEBIT("DB"),
    CAPTURE("CP"),
    REGISTRATION("RG");

    private final String _paymentCode;

    private TransactionMethod(String paymentCode) {
        _paymentCode = paymentCode;
    }

    public String getPaymentCode() {
        return _paymentCode;
    }

    /**
     * Throws IllegalArgumentException for an unknown or null code.
     */
    public static TransactionMethod transactionMethodForPaymentCode(String paymentCode) {
        // equals is called on the constant's code, so a null argument reaches the exception
        // instead of causing a NullPointerException.
        for (TransactionMethod method : TransactionMethod.values()) {
            if (method.getPaymentCode().equals(paymentCode)) {
                return method;
            }
        }
        throw new IllegalArgumentException("Unknown payment code " + paymentCode);
    }
}
