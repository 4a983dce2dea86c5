/*
 * Round-trip tests for two variable-length integer codes: the Google polyline text form through
 * PolyLineUtils and LEB128 through Leb128Utils. Each test writes values, compares the output with
 * known encodings, then reads them back from a DataInputStream. The helpers in() and bytes() build
 * those streams and byte arrays. The last two tests cover the 32-bit edges: five-byte values, a
 * refused sixth byte and the size of negative unsigned input.
 */
package com.cyridor.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PackRoundTripTest {

	/**
	 * Each call wraps a new stream, so a decode starts at the first byte. Where one stream is
	 * reused (p, t, data), values must be read back in the order they were written.
	 */
	private static DataInputStream in(byte[] bytes) {
		return new DataInputStream(new ByteArrayInputStream(bytes));
	}

	/**
	 * The cast keeps the low eight bits, so 0xb9 becomes the byte -71 and the spec tables can be
	 * written as unsigned hex.
	 */
	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	// Google's published polyline example: (38.5,-120.2) (40.7,-120.95) (43.252,-126.453) as e5 deltas.
	@Test
	public void polylineEncodesGoogleExampleAndDecodesItBack() throws IOException {
		// Deltas are in units of 1e-5 degree: 38.5 gives 3850000, and the second latitude 40.7
		// gives 4070000 - 3850000 = 220000.
		int[] deltas = {3850000, -12020000, 220000, -75000, 255200, -550300};
		StringBuffer points = new StringBuffer();
		for (int d : deltas)
			PolyLineUtils.encodeSignedNumber(d, points);
		assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", points.toString());

		// unsigned form used for time deltas: 5 -> 'D', 32 -> "_@" (two groups), 1000 -> "g^"
		StringBuffer times = new StringBuffer();
		// Each five-bit group gets 63 added, with 0x20 set on every group but the last. So 5 gives
		// 68, 'D', and 32 splits into groups 0 and 1, giving 0x20 + 63 = 95 '_' and then 1 + 63 =
		// 64 '@'.
		for (int t : new int[] {5, 32, 1000})
			PolyLineUtils.encodeNumber(t, times);
		assertEquals("D_@g^", times.toString());

		// US-ASCII is enough because every encoded character lies between 63 and 126, one byte
		// each, which is what the decoders read.
		DataInputStream p = in(points.toString().getBytes(StandardCharsets.US_ASCII));
		for (int d : deltas)
			assertEquals(d, PolyLineUtils.decodeSignedNumber(p));
		DataInputStream t = in(times.toString().getBytes(StandardCharsets.US_ASCII));
		assertEquals(5, PolyLineUtils.decodeNumber(t));
		assertEquals(32, PolyLineUtils.decodeNumber(t));
		assertEquals(1000, PolyLineUtils.decodeNumber(t));
	}

	// Byte sequences from the LEB128 examples of the DWARF specification.
	@Test
	public void leb128WritesSpecBytesAndReadsThemBack() throws IOException {
		// 12857 is 100 * 128 + 57: the low group 57 = 0x39 with the continuation bit gives 0xb9,
		// then 100 = 0x64 ends the sequence.
		int[] unsigned = {2, 127, 128, 129, 130, 12857};
		byte[][] unsignedBytes = {bytes(0x02), bytes(0x7f), bytes(0x80, 0x01), bytes(0x81, 0x01), bytes(0x82, 0x01),
				bytes(0xb9, 0x64)};
		// In signed form bit 6 of the last byte must match the sign. 127 has that bit set, so it
		// needs 0xff then 0x00. For -128 the low group is 0 (0x80), then -1 gives 0x7f.
		int[] signed = {2, -2, 127, -127, 128, -128, 129, -129};
		byte[][] signedBytes = {bytes(0x02), bytes(0x7e), bytes(0xff, 0x00), bytes(0x81, 0x7f), bytes(0x80, 0x01),
				bytes(0x80, 0x7f), bytes(0x81, 0x01), bytes(0xff, 0x7e)};

		for (int i = 0; i < unsigned.length; i++) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int n = Leb128Utils.writeUnsignedLeb128(unsigned[i], new DataOutputStream(bos));
			assertArrayEquals("unsigned " + unsigned[i], unsignedBytes[i], bos.toByteArray());
			assertEquals(unsignedBytes[i].length, n);
			assertEquals(unsignedBytes[i].length, Leb128Utils.unsignedLeb128Size(unsigned[i]));
			assertEquals(unsigned[i], Leb128Utils.readUnsignedLeb128(in(bos.toByteArray())));
		}
		for (int i = 0; i < signed.length; i++) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int n = Leb128Utils.writeSignedLeb128(signed[i], new DataOutputStream(bos));
			assertArrayEquals("signed " + signed[i], signedBytes[i], bos.toByteArray());
			assertEquals(signedBytes[i].length, n);
			assertEquals(signedBytes[i].length, Leb128Utils.signedLeb128Size(signed[i]));
			assertEquals(signed[i], Leb128Utils.readSignedLeb128(in(bos.toByteArray())));
		}
	}

	// Five-byte values: all 32 bits come from the groups, and a sixth group is refused.
	@Test
	public void leb128HandlesFiveByteValuesAndRefusesLongerSequences() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		// MIN_VALUE gives four zero groups, then -2^31 >> 28 = -8, whose low seven bits are 0x78.
		// MAX_VALUE >> 28 = 7 and unsigned -1 >>> 28 = 15 end the other two.
		Leb128Utils.writeSignedLeb128(Integer.MIN_VALUE, out);
		Leb128Utils.writeSignedLeb128(Integer.MAX_VALUE, out);
		Leb128Utils.writeUnsignedLeb128(-1, out);
		assertArrayEquals(bytes(0x80, 0x80, 0x80, 0x80, 0x78, 0xff, 0xff, 0xff, 0xff, 0x07, 0xff, 0xff, 0xff, 0xff,
				0x0f), bos.toByteArray());
		// All three values share one stream, so each read must stop exactly at its last byte for
		// the next read to line up.
		DataInputStream data = in(bos.toByteArray());
		assertEquals(Integer.MIN_VALUE, Leb128Utils.readSignedLeb128(data));
		assertEquals(Integer.MAX_VALUE, Leb128Utils.readSignedLeb128(data));
		assertEquals(-1, Leb128Utils.readUnsignedLeb128(data));

		// The fifth byte still has its continuation bit set and asks for a sixth group, which a
		// 32-bit value cannot use, so both readers must throw IOException.
		byte[] tooLong = bytes(0x80, 0x80, 0x80, 0x80, 0x80, 0x01);
		try {
			Leb128Utils.readUnsignedLeb128(in(tooLong));
			fail("unsigned sequence of six bytes accepted");
		} catch (IOException expected) {
		}
		try {
			Leb128Utils.readSignedLeb128(in(tooLong));
			fail("signed sequence of six bytes accepted");
		} catch (IOException expected) {
		}
	}

	// writeUnsignedLeb128 treats a negative int as a large unsigned value written in 5 bytes; the
	// size must say the same.
	@Test(timeout = 2000)
	public void unsignedLeb128SizeOfNegativeValueIsFive() {
		// Five groups hold 35 bits, the fewest that cover a value with its top bit set. The
		// timeout fails the test instead of hanging if the size calculation does not end on such
		// input.
		assertEquals(5, Leb128Utils.unsignedLeb128Size(-1));
		assertEquals(5, Leb128Utils.unsignedLeb128Size(Integer.MIN_VALUE));
	}
}
