/*
 * Change notification carrying a group byte, a type byte, an extra long and a timestamp long, 18
 * body bytes in all. fromPayload reads the four fields in the same order getPayload writes them,
 * so any change to one side must be made on the other as well.
 */
package com.cyridor.devicetracker.protocol.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

public class DTPChangeInfo extends DTPMessage
{
    public byte mGroup=0;
    public byte mType=0;
    public long mExtra=0;
    public long mTimestamp=0;

    public DTPChangeInfo(int group, int type, long extra, long timestamp)
    {
        // The int arguments are narrowed to a byte, so only the low 8 bits survive: 300 (0x12C)
        // becomes 44 (0x2C), and 200 becomes -56.
        mGroup=(byte)group;
        mType=(byte)type;
        mExtra=extra;
        mTimestamp=timestamp;
    }

    public static DTPChangeInfo fromPayload(DataInputStream dis) throws IOException
    {
        // Exactly 1+1+8+8 bytes are read big-endian; a stream that ends early throws EOFException
        // from DataInputStream.
        byte group=dis.readByte();
        byte type=dis.readByte();
        long extra=dis.readLong();
        long timestamp=dis.readLong();

        DTPChangeInfo m = new DTPChangeInfo(group, type, extra, timestamp);

        return m;
    }

    public int getMessageType()
    {
        return TYPE_CHANGEINFO;
    }

    @SneakyThrows
    protected void getPayload(DataOutputStream dos)
    {
        try
        {
            dos.writeByte(mGroup);
            dos.writeByte(mType);
            dos.writeLong(mExtra);
            dos.writeLong(mTimestamp);
        }
        catch (IOException e)
        {
            throw e;
        }
    }
}
