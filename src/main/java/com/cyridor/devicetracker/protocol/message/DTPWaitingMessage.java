/*
 * Announces a waiting message by index, recipient id and timestamp, encoded as two 4-byte ints and
 * an 8-byte long, a 16-byte body read and written in the same order.
 */
package com.cyridor.devicetracker.protocol.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

public class DTPWaitingMessage extends DTPMessage
{
    public int mIndex=0;
    public int mRecipient=0;
    public long mTimestamp=0;

    public DTPWaitingMessage(int index, int recipient, long timestamp)
    {
        mIndex=index;
        mRecipient=recipient;
        mTimestamp=timestamp;
    }

    public static DTPWaitingMessage fromPayload(DataInputStream dis) throws IOException
    {
        // The three reads consume exactly 16 bytes; a stream that ends early throws EOFException
        // before any message is constructed.
        int index=dis.readInt();
        int recipient=dis.readInt();
        long timestamp=dis.readLong();

        DTPWaitingMessage m = new DTPWaitingMessage(index, recipient, timestamp);

        return m;
    }

    public int getMessageType()
    {
        return TYPE_WAITINGMESSAGE;
    }

    @SneakyThrows
    protected void getPayload(DataOutputStream dos)
    {
        try
        {
            dos.writeInt(mIndex);
            dos.writeInt(mRecipient);
            dos.writeLong(mTimestamp);
        }
        catch (IOException e)
        {
            throw e;
        }
    }
}
