/*
 * Frames one packet on a stream as a header followed by exactly as many raw payload bytes as the
 * header's size says. fromStream reads the header, checks the size limit, then reads that many
 * bytes. toStream and toBytes write the same layout back out. mHostAddress and mHostPort are never
 * set here and travel with the packet only if callers assign them.
 */
package com.cyridor.devicetracker.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

public class DTPPacket {
    public DTPHeader mHeader;
    public byte[] mPayload;
    public static final int MAX_PAYLOADSIZE = 4 * 1024 * 1024;
    public InetAddress mHostAddress;
    public int mHostPort;

    public DTPPacket(
            DTPHeader header,
            byte[] payload
    ) {
        mHeader = header;
        mPayload = payload;
    }

    /**
     * Gives the same bytes as toStream, collected in memory; for example, a 10-byte payload yields
     * 14 + 10 = 24 bytes.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        toStream(dos);
        dos.flush();
        byte[] result = baos.toByteArray();
        dos.close();
        baos.close();
        return result;
    }

    public static DTPPacket fromStream(DataInputStream dis) throws IOException {
        DTPHeader header = DTPHeader.fromStream(dis);
        // Sizes of 4 MiB (4,194,304 bytes) or more are rejected before any buffer is allocated.
        if (header.getPayloadSize() >= MAX_PAYLOADSIZE) throw new IOException("payload too big");
        byte[] bytes = new byte[header.getPayloadSize()];
        // Blocks until the whole payload has arrived and throws EOFException if the stream ends
        // first.
        dis.readFully(bytes);
        return new DTPPacket(header, bytes);
    }

    public void toStream(DataOutputStream dos) throws IOException {
        mHeader.toStream(dos);

        // The payload is written as is, so the header's size must equal mPayload.length or a
        // reader on the other side will frame the following data wrongly.
        dos.write(mPayload, 0, mPayload.length);
    }
}
