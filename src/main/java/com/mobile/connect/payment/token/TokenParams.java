package com.mobile.connect.payment.token;

import com.mobile.connect.payment.PWPaymentParams;

/**
 * Typed view over the string map of a PWPaymentParams of the TOKEN scheme.
 */
public class TokenParams {

    /**
     * This is the key of the token in the params map.
     */
    private static final String KEY_TOKEN = "token";

    private PWPaymentParams _wrappedAround;

    public static TokenParams wrapAround(PWPaymentParams params) {
        return new TokenParams(params);
    }

    private TokenParams(PWPaymentParams params) {
        _wrappedAround = params;
    }

    /**
     * @return the token, with its type prefix, e.g. "cc.abc"
     */
    public String getToken() {
        // Returns null when the map has no entry under this key, for example for a scheme other
        // than TOKEN.
        return _wrappedAround.getParams().get(KEY_TOKEN);
    }
}
