/*
 * Farewell message of type TYPE_BYE with an empty body, so decoding consumes nothing after the
 * type code and encoding writes nothing after it.
 */
package com.cyridor.devicetracker.protocol.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DTPBye extends DTPMessage
{
    public DTPBye()
    {

    }

    public static DTPBye fromPayload(DataInputStream dis)
    {
        DTPBye m = new DTPBye();

        return m;
    }

    @Override
    protected void getPayload(DataOutputStream dos)
    {

    }

    public int getMessageType()
    {
        return TYPE_BYE;
    }
}
