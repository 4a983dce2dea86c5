/*
 * Wraps a single DeviceState as the message body and hands both encoding and decoding of its bytes
 * to DeviceState's own toDataStream and fromDataStream.
 */
package com.cyridor.devicetracker.protocol.message;

import com.cyridor.devicetracker.datatypes.DeviceState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DTPDeviceState extends DTPMessage
{
    public DeviceState mDeviceState=null;

    public DTPDeviceState()
    {

    }

    public DTPDeviceState(DeviceState dt)
    {
        mDeviceState=dt;
    }

    public static DTPDeviceState fromPayload(DataInputStream dis) throws IOException
    {
        // A fresh DeviceState is filled in place, so the body length is whatever fromDataStream
        // consumes.
        DeviceState sb=new DeviceState();
        sb.fromDataStream(dis);

        DTPDeviceState m = new DTPDeviceState(sb);

        return m;
    }

    protected void getPayload(DataOutputStream dos)
    {
      mDeviceState.toDataStream(dos);
    }

    public int getMessageType()
    {
        return TYPE_DEVICESTATE;
    }
}
