/*
 * Carries a list of DeviceState records as a 4-byte count followed by each record's own encoding,
 * in list order. Decoding builds a new list of that length by calling fromDataStream once per
 * entry.
 */
package com.cyridor.devicetracker.protocol.message;

import com.cyridor.devicetracker.datatypes.DeviceState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import lombok.SneakyThrows;

public class DTPDeviceStateArray extends DTPMessage
{
    public ArrayList<DeviceState> mDeviceStates=null;

    public DTPDeviceStateArray()
    {

    }

    public DTPDeviceStateArray(ArrayList<DeviceState> hsta)
    {
        mDeviceStates=hsta;
    }

    public static DTPDeviceStateArray fromPayload(DataInputStream dis) throws IOException
    {
        int len=dis.readInt();

        // getPayload always writes size(), which is never negative, so a negative count means
        // malformed input and is rejected instead of silently yielding an empty list.
        if (len < 0)
        {
            throw new IOException("invalid array length: "+len);
        }

        ArrayList<DeviceState> dsa=new ArrayList<>();

        for (int i=0;i<len;i++)
        {
            DeviceState sb=new DeviceState();
            sb.fromDataStream(dis);

            dsa.add(sb);
        }

        DTPDeviceStateArray m = new DTPDeviceStateArray(dsa);

        return m;
    }

    @SneakyThrows
    protected void getPayload(DataOutputStream dos)
    {
        try
        {
            // The count must match the records that follow, because fromPayload reads exactly that
            // many; an empty list encodes as four zero bytes.
            dos.writeInt(mDeviceStates.size());

            for (DeviceState dt : mDeviceStates)
            {
                dt.toDataStream(dos);
            }
        }
        catch (IOException e)
        {
            throw e;
        }
    }

    public int getMessageType()
    {
        return TYPE_DEVICESTATEARRAY;
    }
}
