/*
 * Writes and reads the fixed header that starts every packet: a control marker, the payload type
 * as a short, the payload size and a checksum, all big-endian, 14 bytes in total. fromStream
 * refuses any stream whose first int is not the marker. toStream writes the fields in the same
 * order that fromStream reads them back.
 */
package com.cyridor.devicetracker.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DTPHeader {
	public static final int TYPE_INVALID = 0;
	
	public static final int TYPE_PLAIN=1;
	
	/*
	 * Signed PlainPayload
	 */
	public static final int TYPE_SIGNED=2;

	/*
	 * Encrypted PlainPayload
	 */
	public static final int TYPE_ENCRYPTED=3;

	/**
	 * Written first by toStream and checked first by fromStream, so a stream that does not start
	 * with this value is rejected before any other field is read.
	 */
	private static final int CONTROL = 0x12345678;
	
	int mType=TYPE_INVALID;
	
	int mPayloadSize=0;
	
	int mPayloadChecksum=0;
	
	public int getType() {
		return mType;
	}
	
	public DTPHeader(
			int type,
			int payloadSize,
			int payloadChecksum
			) {
		mType = type;
		mPayloadSize = payloadSize;
	}
	
	public int getPayloadSize() {
		return mPayloadSize;
	}
	
	public static DTPHeader fromStream(DataInputStream dis) throws IOException {
		int control = dis.readInt();
		if (control != CONTROL) throw new IOException("control mismatch");
		int payloadType;
		int payloadSize;
		int payloadChecksum=0;

		// The type is carried as a signed short, so it round-trips only for values from -32768 to
		// 32767; all the TYPE constants fit.
		payloadType = dis.readShort();
		payloadSize = dis.readInt();
		payloadChecksum = dis.readInt();
		return new DTPHeader(payloadType, payloadSize, payloadChecksum);
	}

	public void toStream(DataOutputStream dos) throws IOException {
		dos.writeInt(CONTROL);
		dos.writeShort(mType);
		dos.writeInt(mPayloadSize);
		dos.writeInt(mPayloadChecksum);
	}

}
