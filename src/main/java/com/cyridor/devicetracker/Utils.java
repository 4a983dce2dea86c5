package com.cyridor.devicetracker;

/**
 * Hex conversion for salts and digests sent as text.
 */
public class Utils
{
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Two lower case hex digits per byte, e.g. {0x0f, 0xa0} gives "0fa0".
	 */
	public static String byteArrayToHexString( byte[] bytes )
	{
		StringBuilder sb = new StringBuilder( bytes.length * 2 );
		for (byte b : bytes)
		{
			// Masks after shifting because b is sign-extended, e.g. byte 0xa0 >> 4 is -6, and &
			// 0x0f gives 0xa.
			sb.append( HEX_DIGITS[(b >> 4) & 0x0f] );
			sb.append( HEX_DIGITS[b & 0x0f] );
		}
		return sb.toString();
	}

	/**
	 * Reverse of byteArrayToHexString; accepts either letter case.
	 */
	public static byte[] hexStringToByteArray( String hex )
	{
		// An odd trailing char is ignored. Non-hex chars are not rejected: Character.digit gives
		// -1 for them.
		int len = hex.length() / 2;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++)
		{
			bytes[i] = (byte) ((Character.digit( hex.charAt( 2 * i ), 16 ) << 4)
					| Character.digit( hex.charAt( 2 * i + 1 ), 16 ));
		}
		return bytes;
	}
}
