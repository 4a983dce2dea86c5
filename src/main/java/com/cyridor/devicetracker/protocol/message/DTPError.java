/*
 * Error message whose body is a single 4-byte error code, read by fromPayload and written by
 * getPayload.
 */
package com.cyridor.devicetracker.protocol.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

public class DTPError extends DTPMessage
{
    /**
     * Package-private, so only classes in this package can read the code after decoding.
     */
    int mErrorCode=0;

    public DTPError(int errorcode)
    {
        mErrorCode=errorcode;
    }

    public static DTPError fromPayload(DataInputStream dis) throws IOException
    {
        int errorcode=dis.readInt();

        DTPError m = new DTPError(errorcode);

        return m;
    }

    public int getMessageType()
    {
        return TYPE_ERROR;
    }

    @SneakyThrows
    protected void getPayload(DataOutputStream dos)
    {
        try
        {
            dos.writeInt(mErrorCode);

        }
        catch (IOException e)
        {
            throw e;
        }
    }
}
