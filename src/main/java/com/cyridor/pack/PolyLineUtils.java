/*
 * Encodes and decodes integers as printable characters in 5-bit groups, lowest group first, with
 * 0x20 as a continuation bit and an offset of 63. Signed values are first folded so that the sign
 * sits in the lowest bit.
 */
package com.cyridor.pack;

import java.io.DataInputStream;
import java.io.IOException;

public class PolyLineUtils
{
	static public void encodeSignedNumber(int num, StringBuffer output)
	{
		// Example: −3 shifts to −6, and inverting gives 5. Decoding 5 sees an odd number and gives
		// ~(5>>1) = ~2 = −3.
		int sgn = num << 1;

		if(num < 0)
		{
			sgn = ~sgn;
		}

		encodeNumber(sgn, output);
	}

	static public int decodeSignedNumber(DataInputStream input) throws IOException
	{
		int sgn = decodeNumber(input);

		if((sgn & 1) != 0)
		{
			sgn = ~(sgn >> 1);
		}
		else
		{
			sgn = sgn >> 1;
		}

		return sgn;
	}

	static public void encodeNumber(int num, StringBuffer output)
	{
		while(num >= 0x20)
		{
			// Example: 100 emits (32|4)+63 = 'c' and leaves 3, then emits 3+63 = 'B'. Decoding
			// "cB" gives 4 + (3<<5) = 100.
			int nextValue = (0x20 | (num & 0x1f)) + 63;
			// a backslash is escaped by writing it twice
			if(nextValue == '\\')
			{
				output.append((char) nextValue);
			}
			output.append((char) nextValue);
			num >>= 5;
		}

		output.append((char) (num + 63));
	}

	static public int decodeNumber(DataInputStream input) throws IOException
	{
		int result = 0;
		int shift = 0;
		int b;

		do
		{
			// A value of 0x20 or more after removing the offset means another group follows.
			b = (int) input.readByte() - 63;
			result |= (b & 0x1f) << shift;
			shift += 5;
		}
		while(b >= 0x20);

		return result;
	}
}
