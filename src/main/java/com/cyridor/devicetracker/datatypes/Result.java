/*
 * Defines integer result codes split in two parts: the low 16 bits, selected by MASK, hold
 * single-bit general outcomes that can be OR-ed together, and the bits above them hold a detailed
 * reason code. isSet and isTransportError test the low bits, getTop extracts the detailed part for
 * comparison with the underscore constants, and isOK accepts only a code of exactly zero.
 */
package com.cyridor.devicetracker.datatypes;

public class Result
{
	/**
	 * Zero is the only success value; any general or detailed bit makes isOK false.
	 */
	public static final int	OK				= 0;

	/**
	 * Each general code from here to INTERNAL_ERROR is one distinct bit (1 to 128), so several can
	 * be combined and tested with isSet.
	 */
	public static final int	FAILURE			= 1;
	public static final int	NOLOGIN			= 2;
	public static final int	NOPERMISSION	= 4;
	public static final int	SQLEXCEPTION	= 8;
	public static final int	DATAEXCEPTION	= 32;
	public static final int	WRONGVERSION	= 64;
	public static final int	NOACTIVATION	= 16;
	public static final int	INTERNAL_ERROR	= 128;

	/**
	 * These three sit in the upper part of the low 16 bits; only MALFORMEDREPLY and TRANSFERERROR
	 * make up the 0xC000 tested by isTransportError, so UPSTREAM_ERROR does not count as a
	 * transport error.
	 */
	public static final int	MALFORMEDREPLY	= 0x4000;
	public static final int	TRANSFERERROR	= 0x8000;
	public static final int	UPSTREAM_ERROR	= 0x2000;


	/** Readable result codes **/

	/** Operating safeguards **/
	public static final int	_INCOMPLETE_JOB					= 0x10000;
	public static final int	_MULTIPLE_ACTIVE_JOBS			= 0x20000;
	public static final int	_MULTIPLE_ASAP_JOBS				= 0x30000;
	public static final int	_ROUTE_TOO_LONG					= 0x60000;
	public static final int	_INVALID_PICKUPPOINT			= 0xf000000;

	/** Validation **/
	public static final int	_USER_EXISTS					= 0x20000;
	public static final int	_INVALID_ACCOUNT				= 0xA0000;
	public static final int	_NO_AVAILABLE_VEHICLE			= 0x70000;
	public static final int	_OUTSIDE_OPERATING_HOURS		= 0x80000;
	public static final int	_OUTSIDE_SERVICE_AREA			= 0x90000;
	public static final int	_TOO_SHORT_NOTICE				= 0x40000;
	public static final int	_TOO_LONG_NOTICE				= 0x50000;
	public static final int	_TOO_MANY_PASSENGERS			= 0xB0000;
	public static final int	_REQUIRED_JOBFIELD_MISSING		= 0xC0000;
	public static final int	_REQUIRED_JOBFIELD_INVALID		= 0xD0000;
	public static final int	_PHONE_VERIFICATION_REQUIRED	= 0xE0000;
	public static final int	_PHONE_TOO_LONG					= 0x100000;
	public static final int	_SHIFT_RULE_EARLY				= 0x810000;

	/** Login problems **/
	public static final int	_INVALID_FIRSTNAME				= 0x230000;
	public static final int	_INVALID_LASTNAME				= 0x240000;
	public static final int	_WRONG_PASSWORD					= 0x30000;
	public static final int	_TOKEN_EXPIRED					= 0x270000;
	public static final int	_WRONG_ACCOUNT_TYPE				= 0x260000;
	public static final int	_INVALID_EMAIL					= 0x210000;
	public static final int	_INVALID_PASSWORD				= 0x220000;
	public static final int	_INVALID_SMS_CODE				= 0x2A0000;
	public static final int	_TOO_MANY_SMS_CODES				= 0x280000;
	public static final int	_TOO_MANY_TOTAL_SMS_CODES		= 0x290000;

	/** Session validation **/
	public static final int	_COMPANY_NAME_UNAVAILABLE		= 0x240000;
	public static final int	_COMPANY_DISABLED				= 0x250000;
	public static final int	_WRONG_API_VERSION				= 0x10000;
	public static final int	_IP_BLOCKED						= 0x270000;
	public static final int	_EMAIL_EXISTS					= 0xf010000;

	/** Admin stuff **/
	public static final int	_LATE_PAYMENT					= 0x730000;
	public static final int	_USAGE_BLOCK					= 0x7a0000;
	public static final int	_RECURRENCE_OVERLOAD			= 0x540000;
	public static final int	_VEHICLE_OVERUSAGE				= 0x710000;
	public static final int	_INSUFFICIENT_FUNDS				= 0x720000;
	public static final int	_NOT_ENOUGH_SPACE				= 0x520000;

	/** Payment **/
	public static final int	_INVALID_PAYMENT_INSTRUCTION	= 0x560000;
	public static final int	_INVALID_ROUTE					= 0x510000;

	/** Cardpay **/
	public static final int	_CARDPAY_INVALID_AMOUNT			= 0xa10000;
	public static final int	_CARDPAY_INVALID_CARD			= 0xa20000;

	/** Facebook login **/
	public static final int	_FACEBOOK_SESSION_EXPIRED		= 0xc20000;
	public static final int	_FACEBOOK_WRONG_PASSWORD		= 0xc30000;
	public static final int	_FACEBOOK_INVALID_ID			= 0xc10000;
	public static final int	_FACEBOOK_EMAIL_EXISTS			= 0xc40000;
	public static final int	_FACEBOOK_EMAIL_MISMATCH		= 0xc50000;
	public static final int	_FACEBOOK_EMAIL_NOT_FOUND		= 0xc60000;

	/** User **/
	public static final int	_UNKNOWN_ACCOUNT				= 0x550000;
	public static final int	_SESSIONEND_LOGGED_OUT			= 0x910000;
	public static final int	_SESSIONEND_NEW_LOGIN			= 0x920000;
	public static final int	_SESSIONEND_TIMEOUT				= 0x930000;
	public static final int	_SESSIONEND_KICKED				= 0x940000;

	/** Jobs **/
	public static final int	_JOBOFFER_EXPIRED				= 0x610000;
	
	/** Calendar **/
	public static final int	_CALENTRY_EXPIRED				= 0xe10000;
	public static final int	_CALENTRY_ONGOING				= 0xe20000;
	
	/** Account creation **/
	public static final int	_ACCOUNT_NAME_SHORT				= 0x410000;
	public static final int	_ACCOUNT_NAME_LONG				= 0x420000;
	public static final int	_ACCOUNT_DUPLICATE				= 0x430000;
	public static final int	_ACCOUNT_CNAME_SHORT			= 0x440000;
	public static final int	_ACCOUNT_CNAME_LONG				= 0x450000;
	public static final int	_ACCOUNT_FNAME_SHORT			= 0x460000;
	public static final int	_ACCOUNT_FNAME_LONG				= 0x470000;
	public static final int	_ACCOUNT_LNAME_SHORT			= 0x480000;
	public static final int	_ACCOUNT_LNAME_LONG				= 0x490000;
	public static final int	_ACCOUNT_IS_PARENT				= 0x4b0000;
	public static final int	_ACCOUNT_SELF_PARENT			= 0x4c0000;
	public static final int	_ACCOUNT_INVALID_PARENT			= 0x4a0000;
	public static final int	_ACCOUNTINVITE_EXPIRED			= 0x310000;

	/** Result mask **/
	public static final int	MASK							= 0xffff;

	public static boolean isOK(int code)
	{
		return code == OK;
	}

	/**
	 * True if any of the given bits is set, not all of them: with res = NOLOGIN | SQLEXCEPTION =
	 * 10, isSet(res, NOPERMISSION | SQLEXCEPTION) computes 10 & 12 = 8, true.
	 */
	public static boolean isSet(int res, int flags)
	{
		return (res & flags) != 0;
	}

	/**
	 * For example 0x8001, a transfer error plus FAILURE, gives 0x8001 & 0xC000 = 0x8000, so true.
	 */
	public static boolean isTransportError(int res)
	{
		return (res & 0xC000) != 0; // malformed reply or transfer error
	}

	/**
	 * Clears the low 16 bits: 0x80001 (_OUTSIDE_OPERATING_HOURS with FAILURE) gives 0x80000, which
	 * equals _OUTSIDE_OPERATING_HOURS.
	 */
	public static int getTop(int res)
	{
		return res & ~MASK;
	}
}
