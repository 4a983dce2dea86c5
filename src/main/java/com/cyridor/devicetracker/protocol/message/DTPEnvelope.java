/*
 * Wraps another message with an id and a recipient id. The inner message is written with its own
 * type code, so any registered type, including another envelope, can be nested, and decoding
 * recurses through DTPMessage.fromMsgPayload.
 */
package com.cyridor.devicetracker.protocol.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

public class DTPEnvelope extends DTPMessage
{
    public int mId=0;
    public int mRecipient=0;
    public DTPMessage mMessage;

    public DTPEnvelope(int id, int recipient, DTPMessage msg)
    {
        mId=id;
        mRecipient=recipient;
        mMessage=msg;
    }

    public static DTPEnvelope fromPayload(DataInputStream dis) throws IOException
    {
        int id = dis.readInt();
        int recipient = dis.readInt();
        DTPMessage msg;
        try
        {
            // Each nested envelope adds a recursion level, so a long enough chain exhausts the
            // stack; that Error becomes an IOException, so callers see an ordinary decoding
            // failure.
            msg = DTPMessage.fromMsgPayload(dis);
        }
        catch (StackOverflowError e)
        {
            throw new IOException("Envelope nesting too deep to decode");
        }

        DTPEnvelope m = new DTPEnvelope(id, recipient, msg);

        return m;
    }

    public int getMessageType()
    {
        return TYPE_ENVELOPE;
    }

    @SneakyThrows
    protected void getPayload(DataOutputStream dos)
    {
        try
        {
            dos.writeInt(mId);
            dos.writeInt(mRecipient);
            // toMsgPayload is used rather than getPayload so the inner type code precedes its
            // body, which fromMsgPayload needs to pick the decoder.
            mMessage.toMsgPayload(dos);
        }
        catch (IOException e)
        {
            throw e;
        }
    }
}
