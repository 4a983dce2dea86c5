package com.cyridor.devicetracker.protocol.json;

public class JSONCardPayInterface$Error {
    public static final int PAYMENT_MASK = (0xFF << 20);

    public static final int USER_NOT_FOUND = (0x1 << 20);
    public static final int GATEWAY_ERROR = (0x1 << 20);
    public static final int PAYMENT_OBJECT_ERROR = (0x2 << 20);
    public static final int CARD_DENIED_BY_GATEWAY = (0x4 << 20);
    public static final int CARD_BLACKLISTED = (0x3 << 20);
    public static final int IP_BLACKLISTED = (0x5 << 20);
    public static final int CARD_DENIED_BY_BANK = (0x6 << 20);
}
