/*
 * Converts between a message and a TYPE_PLAIN packet whose payload is just the message's own
 * serialized form. fromPacket parses the payload through DTPMessage.fromMsgPayload and links the
 * result back to its packet. toPacket does the reverse, building a header with the payload's
 * length and a checksum of 0. Any IOException from serializing leaves toPacket unchanged, though
 * its signature declares none.
 */
package com.cyridor.devicetracker.protocol;

import com.cyridor.devicetracker.protocol.message.DTPMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DTPPlainPacket {

    /**
     * Trailing bytes after the message are ignored; any IOException from parsing still propagates
     * after the streams are closed.
     */
    public static DTPMessage fromPacket(DTPPacket packet) throws IOException {

        DTPMessage message = null;

        ByteArrayInputStream bais = new ByteArrayInputStream(packet.mPayload);
        DataInputStream dis = new DataInputStream(bais);
        try {
            message = DTPMessage.fromMsgPayload(dis);
        } finally {
            dis.close();
            bais.close();
        }
        // fromMsgPayload may return null, in which case null is returned with no packet attached.
        if (message != null)
            message.mPacket = packet;
        return message;
    }

    public static DTPPacket toPacket(
            DTPMessage message
    ) {
        DTPPacket packet = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                message.toMsgPayload(dos);
                // DataOutputStream passes writes straight through to the byte array stream, so the
                // bytes are complete here without a flush.
                byte[] payloadbytes = baos.toByteArray();
                packet = new DTPPacket(
                        new DTPHeader(
                                DTPHeader.TYPE_PLAIN,
                                payloadbytes.length,
                                0
                        ),
                        payloadbytes
                );
            } catch (IOException ioe) {
                throw ioe;
            } finally {
                dos.close();
                baos.close();
            }
            return packet;
        } catch (Throwable thrown) {
            // Rethrows the original exception object unchanged, so callers still get the
            // IOException even though toPacket declares none.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so it never fails; the throw only removes the
        // compile-time check for checked exceptions.
        throw (T) thrown;
    }
}
