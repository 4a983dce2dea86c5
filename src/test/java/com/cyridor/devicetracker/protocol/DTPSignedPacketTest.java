/*
 * Round-trips a signed device-tracker packet carrying a DTPChangeInfo message through bytes and
 * back, checking its wire size, decoded fields and key verification. The other tests corrupt
 * single bytes of that same wire form to show that a tampered message still parses but fails
 * verification, and that a bad control word, an oversized payload or an unknown message type make
 * reading throw IOException.
 */
package com.cyridor.devicetracker.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyridor.devicetracker.protocol.message.DTPChangeInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DTPSignedPacketTest {

	static final byte[] KEY = "api-key-1".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Signs one fixed DTPChangeInfo (group 3, type 7) with the given token and key and returns the
	 * whole packet, header and payload, as bytes.
	 */
	static byte[] signedBytes(int token, byte[] key) throws IOException {
		DTPSignedPacket sp = new DTPSignedPacket(token, key);
		sp.loadMessage(new DTPChangeInfo(3, 7, 123456789012L, 1700000000000L));
		return sp.toPacket().toBytes();
	}

	/**
	 * Reads a packet from the bytes and requires the signed type before unwrapping it, so every
	 * test goes through the same parse path.
	 */
	static DTPSignedPacket read(byte[] wire) throws IOException {
		DTPPacket packet = DTPPacket.fromStream(new DataInputStream(new ByteArrayInputStream(wire)));
		assertEquals(DTPHeader.TYPE_SIGNED, packet.mHeader.getType());
		return DTPSignedPacket.fromPacket(packet);
	}

	@Test
	public void signedPacketIsReadBackAndVerifiedWithTheSameKey() throws IOException {
		byte[] wire = signedBytes(4711, KEY);
		// header 14 bytes; payload: scheme 1, token 4, message (type 2, group 1, type 1, extra 8,
		// timestamp 8), digest length 2, MD5 16
		assertEquals(14 + 1 + 4 + 20 + 2 + 16, wire.length);

		DTPSignedPacket sp = read(wire);
		assertEquals(DTPSignedPacket.SCHEME_STANDARD, sp.mScheme);
		assertEquals(4711, sp.mToken);
		DTPChangeInfo msg = (DTPChangeInfo) sp.mMessage;
		assertEquals(3, msg.mGroup);
		assertEquals(7, msg.mType);
		assertEquals(123456789012L, msg.mExtra);
		assertEquals(1700000000000L, msg.mTimestamp);
		assertEquals(16, sp.mDigest.length);
		// Verification succeeds only with the key used to sign; a different key fails.
		assertTrue(sp.verify(KEY));
		assertFalse(sp.verify("api-key-2".getBytes(StandardCharsets.US_ASCII)));
	}

	@Test
	public void tamperedMessageIsRefused() throws IOException {
		byte[] wire = signedBytes(4711, KEY);
		// last byte of the message's timestamp: header 14 + scheme 1 + token 4 + message 20 - 1
		wire[14 + 1 + 4 + 20 - 1] ^= 0x01;
		DTPSignedPacket sp = read(wire);
		assertEquals(1700000000001L, ((DTPChangeInfo) sp.mMessage).mTimestamp);
		assertFalse(sp.verify(KEY));
	}

	@Test
	public void malformedPacketsThrow() throws IOException {
		byte[] wire = signedBytes(4711, KEY);
		byte[] badControl = wire.clone();
		// Byte 0 opens the header's control word; flipping one bit there must make fromStream
		// refuse the packet.
		badControl[0] ^= 0x01;
		try {
			read(badControl);
			fail("packet with a wrong control word accepted");
		} catch (IOException expected) {
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// A header alone that announces MAX_PAYLOADSIZE payload bytes must be refused when read.
		new DTPHeader(DTPHeader.TYPE_SIGNED, DTPPacket.MAX_PAYLOADSIZE, 0).toStream(new DataOutputStream(bos));
		try {
			DTPPacket.fromStream(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
			fail("oversized payload accepted");
		} catch (IOException expected) {
		}

		// an unknown message type (0x0063) inside a signed packet: refused, naming the token
		byte[] unknownType = wire.clone();
		// The message's two-byte type starts right after header 14 + scheme 1 + token 4, at offset
		// 19, and is written high byte first.
		unknownType[14 + 1 + 4] = 0x00;
		unknownType[14 + 1 + 4 + 1] = 0x63;
		try {
			read(unknownType);
			fail("unknown message type accepted");
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().endsWith("token: 4711"));
		}
	}
}
