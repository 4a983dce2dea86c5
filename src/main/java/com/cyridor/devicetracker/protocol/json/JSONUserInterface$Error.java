package com.cyridor.devicetracker.protocol.json;

/**
 * Error codes for the user service. Each code sits in bits 16 to 27, so code & MASK returns the
 * code itself.
 */
public class JSONUserInterface$Error
{
    /**
     * Example: a raw value of 0x00210005 & MASK gives 0x00210000, which is INVALID_EMAIL. The low
     * 16 bits and the top 4 bits are dropped.
     */
    public static final int MASK									= 0x0FFF0000;
    public static final int WRONG_API_VERSION						= 0x00010000;
    public static final int USER_EXISTS								= 0x00020000;
    public static final int WRONG_PASSWORD							= 0x00030000;
    /**
     * Codes from 0x0021 to 0x0025 cover input and account validation failures.
     */
    public static final int INVALID_EMAIL							= 0x00210000;
    public static final int INVALID_PASSWORD						= 0x00220000;
    public static final int INVALID_FIRSTNAME						= 0x00230000;
    public static final int INVALID_LASTNAME						= 0x00240000;
    public static final int COMPANY_DISABLED						= 0x00250000;
    public static final int INVALID_VOUCHER_CODE					= 0x00D10000;
}
