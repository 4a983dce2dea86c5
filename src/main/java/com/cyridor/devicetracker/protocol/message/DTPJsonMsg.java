/*
 * Carries a JSON object as a 4-byte length followed by its UTF-8 text. fromPayload reads the
 * length, pulls exactly that many bytes through readBytes, then decodes and parses them, turning
 * parse failures into IOException. getPayload serializes the object and writes the length and
 * bytes in the same order.
 */
package com.cyridor.devicetracker.protocol.message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import lombok.SneakyThrows;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DTPJsonMsg extends DTPMessage
{
    JSONObject mJSONObj;

    public DTPJsonMsg(JSONObject json)
    {
        mJSONObj =json;
    }

    public static DTPJsonMsg fromPayload(DataInputStream dis) throws IOException
    {
        int msgLen=dis.readInt();

        byte[] jsonbuf=readBytes(dis, msgLen);

        String jsonstr=new String(jsonbuf, "UTF-8");

        JSONObject json=null;
        try {
            json = new JSONObject(jsonstr);
        }
        catch (JSONException e) {
            Logger logger= LoggerFactory.getLogger(DTPJsonMsg.class);
            logger.error(null, e);
            // Rethrowing as IOException puts parse failures on the same path as every other decode
            // error from fromMsgPayload.
            throw new IOException(e.getMessage());
        }

        DTPJsonMsg m = new DTPJsonMsg(json);

        return m;
    }

    private static byte[] readBytes(DataInputStream dis, int len) throws IOException
    {
        if (len < 0)
        {
            throw new IOException("invalid message length: "+len);
        }

        // The buffer is capped at 8192 bytes and the output grows only as data arrives, so a large
        // claimed length is not allocated up front. A length of 20000 takes reads of at most 8192
        // bytes each, for example 8192, 8192, then 3616, and a length of 0 skips the loop and
        // returns an empty array.
        byte[] chunk=new byte[Math.min(len, 8192)];
        ByteArrayOutputStream bos=new ByteArrayOutputStream(chunk.length);
        int remaining=len;

        while (remaining > 0)
        {
            // read may return fewer bytes than requested, so the loop subtracts what actually
            // arrived; -1 means the stream ended before len bytes.
            int n=dis.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
            {
                throw new EOFException();
            }
            bos.write(chunk, 0, n);
            remaining-=n;
        }

        return bos.toByteArray();
    }

    public JSONObject getJSONObject()
    {
        return mJSONObj;
    }

    public int getMessageType()
    {
        return TYPE_JSONMESSAGE;
    }

    @SneakyThrows
    protected void getPayload(DataOutputStream dos)
    {
        try
        {
            String jsonstr=mJSONObj.toString();
            byte[] jsonbuf=jsonstr.getBytes("UTF-8");

            // The length counts encoded bytes, not string characters, because non-ASCII characters
            // take several UTF-8 bytes.
            dos.writeInt(jsonbuf.length);
            dos.write(jsonbuf);

        }
        catch (IOException e)
        {
            throw e;
        }
    }
}
