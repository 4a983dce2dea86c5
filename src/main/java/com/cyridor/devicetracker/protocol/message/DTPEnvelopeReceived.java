/*
 * Acknowledgement naming a session id and an envelope id, each a 4-byte int, written and read in
 * that order for an 8-byte body.
 */
package com.cyridor.devicetracker.protocol.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

public class DTPEnvelopeReceived extends DTPMessage
{
    public int mSessionId=0;
    public int mEnvelopeId=0;

    public DTPEnvelopeReceived(int sessionid, int envelopeid)
    {
        mSessionId=sessionid;
        mEnvelopeId=envelopeid;
    }

    public static DTPEnvelopeReceived fromPayload(DataInputStream dis) throws IOException
    {
        // The session id comes first on the wire; if these reads are swapped relative to
        // getPayload, the two values are exchanged with no error raised.
        int sessionid=dis.readInt();
        int envelopeid=dis.readInt();

        DTPEnvelopeReceived m = new DTPEnvelopeReceived(sessionid, envelopeid);

        return m;
    }

    public int getMessageType()
    {
        return TYPE_ENVELOPERECEIVED;
    }

    @SneakyThrows
    protected void getPayload(DataOutputStream dos)
    {
        try
        {
            dos.writeInt(mSessionId);
            dos.writeInt(mEnvelopeId);
        }
        catch (IOException e)
        {
            throw e;
        }
    }
}
