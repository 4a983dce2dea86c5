package com.cyridor.devicetracker.protocol.json;

public class JSONClientInterface$Error {
	public static final int MASK = (0xFFF << 16);
	
	public static final int WRONG_API_VERSION = (0x1 << 16);
	public static final int USER_EXISTS = (0x2 << 16);
	public static final int WRONG_PASSWORD = (0x3 << 16);
	public static final int INVALID_EMAIL = (0x21 << 16);
	public static final int INVALID_PASSWORD = (0x22 << 16);
	public static final int INVALID_FIRSTNAME = (0x23 << 16);
	public static final int INVALID_LASTNAME = (0x24 << 16);

	public static final int ACCOUNTINVITE_EXPIRED = (0x31 << 16);

}
