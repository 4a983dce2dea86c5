package com.belvivio.android.service;

/**
 * The mode given at init or token generation. It is either LIVE or TEST.
 */
public enum PMService$ServiceMode {
    LIVE, TEST
}
