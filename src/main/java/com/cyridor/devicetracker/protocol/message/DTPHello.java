/*
 * Greeting message of type TYPE_HELLO with an empty body, so only its 2-byte type code appears on
 * the wire.
 */
package com.cyridor.devicetracker.protocol.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DTPHello extends DTPMessage
{
    public DTPHello()
    {

    }

    public static DTPHello fromPayload(DataInputStream dis)
    {
        DTPHello m = new DTPHello();

        return m;
    }

    @Override
    protected void getPayload(DataOutputStream dos)
    {

    }

    public int getMessageType()
    {
        return TYPE_HELLO;
    }
}
