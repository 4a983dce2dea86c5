package com.cyridor.pack;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Leb128Utils
{

	private Leb128Utils()
	{

	}

	/**
	 * Gets the number of bytes in the unsigned LEB128 encoding of the given
	 * value.
	 * 
	 * @param value
	 *            the value in question
	 * @return its write size, in bytes
	 */
	public static int unsignedLeb128Size(int value)
	{
		int remaining = value >>> 7;
		int count = 0;

		while(remaining != 0)
		{
			remaining >>>= 7;
			count++;
		}

		return count + 1;
	}

	/**
	 * Gets the number of bytes in the signed LEB128 encoding of the given
	 * value.
	 * 
	 * @param value
	 *            the value in question
	 * @return its write size, in bytes
	 */
	public static int signedLeb128Size(int value)
	{
		int remaining = value >> 7;
		int count = 0;
		boolean hasMore = true;
		// end is the value remaining reaches once only sign bits are left: 0 for non-negative, -1
		// for negative.
		int end = ((value & Integer.MIN_VALUE) == 0) ? 0 : -1;

		while(hasMore)
		{
			// Stop only when the rest is pure sign and bit 6 of the current group matches it, so
			// the decoder sign-extends correctly. For example, 64 needs two bytes (0xC0 0x00),
			// while -1 needs one (0x7F).
			hasMore = (remaining != end) || ((remaining & 1) != ((value >> 6) & 1));

			value = remaining;
			remaining >>= 7;
			count++;
		}

		return count;
	}

	/**
	 * Writes out the given value as unsigned LEB128.
	 * 
	 * @param value
	 *            the value in question
	 * @param out
	 *            where to write it to
	 * @return the number of bytes written
	 */
	public static int writeUnsignedLeb128(int value, DataOutputStream out) throws IOException
	{
		// The unsigned shift treats negative ints as large unsigned values, which take 5 bytes.
		int remaining = value >>> 7;
		int count = 0;

		while(remaining != 0)
		{
			out.writeByte((byte) ((value & 0x7f) | 0x80));
			value = remaining;
			remaining >>>= 7;
			count++;
		}

		out.writeByte((byte) (value & 0x7f));

		return ++count;
	}

	/**
	 * Writes out the given value as signed LEB128.
	 * 
	 * @param value
	 *            the value in question
	 * @param out
	 *            where to write it to
	 * @return the number of bytes written
	 */
	public static int writeSignedLeb128(int value, DataOutputStream out) throws IOException
	{
		int remaining = value >> 7;
		int count = 0;
		boolean hasMore = true;
		int end = ((value & Integer.MIN_VALUE) == 0) ? 0 : -1;

		while(hasMore)
		{
			hasMore = (remaining != end) || ((remaining & 1) != ((value >> 6) & 1));

			out.writeByte((byte) ((value & 0x7f) | (hasMore ? 0x80 : 0)));
			value = remaining;
			remaining >>= 7;
			count++;
		}

		return count;
	}

	/**
	 * Reads an unsigned LEB128 value.
	 * 
	 * @param data
	 *            the stream to read from
	 * @return the decoded value
	 */
	public static int readUnsignedLeb128(DataInputStream data) throws IOException
	{
		int result = 0;
		int cur;
		int count = 0;

		do
		{
			cur = data.readByte() & 0xff;
			result |= (cur & 0x7f) << (count * 7);
			count++;
		}
		while(((cur & 0x80) == 0x80) && count < 5);

		if((cur & 0x80) == 0x80)
		{
			throw new IOException("invalid LEB128 sequence");
		}

		return result;
	}

	/**
	 * Reads a signed LEB128 value.
	 * 
	 * @param data
	 *            the stream to read from
	 * @return the decoded value
	 */
	public static int readSignedLeb128(DataInputStream data) throws IOException
	{
		int result = 0;
		int cur;
		int count = 0;
		int signBits = -1;

		do
		{
			cur = data.readByte() & 0xff;
			result |= (cur & 0x7f) << (count * 7);
			// After n groups, signBits has its low 7n bits clear, and signBits >> 1 picks bit
			// 7n-1, the top bit read. For example, 0x7F gives 127, bit 6 is set, so the result
			// becomes -1.
			signBits <<= 7;
			count++;
		}
		while(((cur & 0x80) == 0x80) && count < 5);

		if((cur & 0x80) == 0x80)
		{
			throw new IOException("invalid LEB128 sequence");
		}

		// Sign extend if appropriate
		if(((signBits >> 1) & result) != 0)
		{
			result |= signBits;
		}

		return result;
	}
}
