/*
 * Wraps a message in a TYPE_SIGNED packet with an MD5 digest over a shared key followed by the
 * message's serialized bytes. The payload layout is a scheme byte, a token int, the message, a
 * short digest length and the digest bytes. A sender builds the object with its token and key,
 * calls loadMessage to set the message and compute the digest, then calls toPacket. A receiver
 * calls fromPacket, then verify with the key it holds, which recomputes the digest over the parsed
 * message and compares it. The token is read back but is not part of the digest.
 */
package com.cyridor.devicetracker.protocol;

import com.cyridor.devicetracker.datatypes.Digester;
import com.cyridor.devicetracker.protocol.message.DTPMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import org.slf4j.LoggerFactory;

public class DTPSignedPacket {
    /**
     * Default value of mScheme; fromPacket stores whatever scheme byte arrives without checking
     * it.
     */
    public static byte SCHEME_STANDARD = 1;

    public byte mScheme = SCHEME_STANDARD;
    public int mToken;
    public byte[] mSalt = null; // salt
    public DTPMessage mMessage;
    public byte[] mDigest;

    /**
     * Used only by fromPacket, which fills each field from the stream.
     */
    private DTPSignedPacket() {

    }

    /**
     * The key is kept in mSalt and later fed into the digest ahead of the message bytes.
     */
    public DTPSignedPacket(
            int token,
            byte[] apikey
    ) {
        mScheme = SCHEME_STANDARD;
        mToken = token;
        mSalt = apikey;
    }


    public void loadMessage(DTPMessage message) throws IOException {
        mMessage = message;
        // The digest is fixed at this point, so a message changed afterwards must be loaded again
        // or the digest will no longer match.
        mDigest = generateMD5Digest(mSalt);
    }

    public static DTPSignedPacket fromPacket(DTPPacket packet) throws IOException {

        DTPSignedPacket signedPacket;

        ByteArrayInputStream bais = new ByteArrayInputStream(packet.mPayload);
        DataInputStream dis = new DataInputStream(bais);

        signedPacket = new DTPSignedPacket();
        try {
            signedPacket.mScheme = dis.readByte();
            signedPacket.mToken = dis.readInt();
            signedPacket.mMessage = DTPMessage.fromMsgPayload(dis);
            // Read as a signed short; only lengths 1 to 4095 are read, and any other value leaves
            // mDigest null without consuming those bytes, so verify later returns false.
            int digestSize = dis.readShort();
            signedPacket.mDigest = null;
            if ((digestSize > 0) && (digestSize < 4096)) {
                signedPacket.mDigest = new byte[digestSize];
                dis.readFully(signedPacket.mDigest);
            }
        } catch (IOException ioe) {
            // The exception is rebuilt with the token appended, for example "EOF token: 42"; the
            // token reads 0 if the failure came before it was read.
            String emsg = ioe.getMessage();
            if (emsg == null) emsg = "";
            emsg = emsg + " token: " + signedPacket.mToken;
            throw new IOException(emsg);
        } finally {
            dis.close();
            bais.close();
        }
        // Links the parsed message to the packet it came from, as DTPPlainPacket does.
        if (signedPacket.mMessage != null)
            signedPacket.mMessage.mPacket = packet;

        return signedPacket;
    }

    public DTPPacket toPacket() {
        DTPPacket packet = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeByte(mScheme);
                dos.writeInt(mToken);

                mMessage.toMsgPayload(dos);
                // mDigest must already be set by loadMessage, and its length is stored as a short,
                // e.g. 16 for an MD5 digest.
                dos.writeShort(mDigest.length);
                dos.write(mDigest);
                byte[] payloadbytes = baos.toByteArray();
                packet = new DTPPacket(
                        new DTPHeader(
                                DTPHeader.TYPE_SIGNED,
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
            throw sneakyThrow(thrown);
        }
    }


    public boolean verify(byte[] salt) {
        boolean result = false;
        try {
            byte[] digest = generateMD5Digest(salt);
            // A missing digest or one of another length counts as a failed check, without
            // comparing bytes.
            if ((mDigest != null) && (digest.length == mDigest.length)) {
                // MessageDigest.isEqual compares every byte, so its timing does not reveal where
                // the first difference is.
                result = MessageDigest.isEqual(digest, mDigest);
            }
        } catch (IOException ioe) {
            // A failure while re-serializing the message is logged and reported as a failed check.
            LoggerFactory.getLogger(DTPSignedPacket.class).error(null, ioe);
        }

        return result;
    }

    private byte[] generateMD5Digest(byte[] key) throws IOException {
        // Only the buffer's starting capacity; the stream grows as the message bytes are written.
        int presize = 12;

        if (key != null) presize += key.length;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(presize);
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] result;
        // Key bytes go first, then the message; with a null key only the message bytes are
        // digested.
        if (key != null) dos.write(key);

        mMessage.toMsgPayload(dos);
        // Closing flushes the data stream so toByteArray sees every byte written.
        dos.close();
        result = Digester.INSTANCE.getMD5Digest(baos.toByteArray());
        baos.close();

        return result;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
