/*
 * Base of all protocol messages and the one place that maps type codes to concrete classes. On the
 * wire, each message is a 2-byte type code followed by a type-specific body. toMsgPayload writes
 * the code from getMessageType and then calls the subclass's getPayload. fromMsgPayload reads the
 * code and dispatches to that class's static fromPayload, which must read back exactly what
 * getPayload wrote.
 */
package com.cyridor.devicetracker.protocol.message;

import com.cyridor.devicetracker.protocol.DTPPacket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

public abstract class DTPMessage
{
    /**
     * Codes travel as a signed 16-bit short; TYPE_BYE at 0x7FFF is the largest positive value, and
     * TYPE_INVALID has no case below, so it is rejected like any unknown code.
     */
    public static final int TYPE_INVALID = 0x00;

    public static final int TYPE_ERROR = 0x01;
    public static final int TYPE_HELLO = 0x02;

    public static final int TYPE_JSONMESSAGE=0x03;
    public static final int TYPE_DEVICESTATE=0x04;
    public static final int TYPE_DEVICESTATEARRAY =0x05;

    public static final int TYPE_WAITINGMESSAGE=0x06;
    public static final int TYPE_CHANGEINFO=0x07;

    public static final int TYPE_ENVELOPE=0x08;
    public static final int TYPE_ENVELOPERECEIVED=0x09;

    public static final int TYPE_BYE=0x7FFF;

    public DTPPacket mPacket;

    public static DTPMessage fromMsgPayload(DataInputStream msgdis) throws IOException
    {
        DTPMessage m = null;


        // readShort sign-extends, so a wire value above 0x7FFF arrives negative and falls to the
        // default case.
        int msgType = msgdis.readShort();

        switch (msgType)
        {
            case TYPE_HELLO:
            {
                m=DTPHello.fromPayload(msgdis);
                break;
            }
            case TYPE_JSONMESSAGE:
            {
                m=DTPJsonMsg.fromPayload(msgdis);
                break;
            }
            case TYPE_ERROR:
            {
                m=DTPError.fromPayload(msgdis);
                break;
            }
            case TYPE_DEVICESTATE:
            {
                m=DTPDeviceState.fromPayload(msgdis);
                break;
            }
            case TYPE_DEVICESTATEARRAY:
            {
                m=DTPDeviceStateArray.fromPayload(msgdis);
                break;
            }
            case TYPE_WAITINGMESSAGE:
            {
                m=DTPWaitingMessage.fromPayload(msgdis);
                break;
            }
            case TYPE_CHANGEINFO:
            {
                m=DTPChangeInfo.fromPayload(msgdis);
                break;
            }
            case TYPE_ENVELOPE:
            {
                m=DTPEnvelope.fromPayload(msgdis);
                break;
            }
            case TYPE_ENVELOPERECEIVED:
            {
                m=DTPEnvelopeReceived.fromPayload(msgdis);
                break;
            }
            case TYPE_BYE:
            {
                m=DTPBye.fromPayload(msgdis);
                break;
            }
            default:
            {
                // Decoding stops here because body length depends on the type, so the rest of the
                // stream cannot be realigned past an unknown body.
                throw new IOException("unhandled message type: "+msgType);
            }
        }

        return m;
    }

    public abstract int getMessageType();

    @SneakyThrows
    public void toMsgPayload(DataOutputStream dos) throws IOException
    {
        try
        {
            // The cast keeps the low 16 bits of the type code, matching readShort on the decoding
            // side.
            dos.writeShort((short)getMessageType());

            getPayload(dos); // body written by the concrete message type

        }catch (IOException e) { throw e; }
    }

    /**
     * Implementations write only the body, because toMsgPayload has already written the type code;
     * bytes from getPayload alone cannot be decoded by fromMsgPayload.
     */
    protected abstract void getPayload(DataOutputStream dos);

}
