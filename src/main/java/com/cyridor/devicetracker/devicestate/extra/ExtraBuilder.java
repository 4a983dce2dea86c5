/*
 * Collects Extra records and converts the whole list to and from one byte array by writing or
 * reading each record's tagged stream form in sequence. fromBytes replaces the current contents,
 * while toBytes leaves them unchanged.
 */
package com.cyridor.devicetracker.devicestate.extra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.LoggerFactory;

public class ExtraBuilder {
	ArrayList<Extra> mExtras= new ArrayList<Extra>();
	
	public void addExtra(Extra extra) {
		mExtras.add(extra);
	}
	
	public void clear() {
		mExtras.clear();
	}
	
	public int size() {
		return mExtras.size();
	}
	
	public Extra getExtra(int index) {
		return mExtras.get(index);
	}
	
	public void fromBytes(byte[] bytes) {
		mExtras.clear();
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bais);
		try {
			int r= 16;
			// Reads while bytes remain, capped by the pre-decrement of r: r takes the values 15
			// down to 1, so at most 15 records are read from one array.
			while ( dis.available() > 0 && 0 < --r ) {
				Extra extra = Extra.createFromDataStream(dis);
				mExtras.add(extra);
			}
		} catch (IOException e) {
			// A truncated payload ends reading here, and the records read before the error stay in
			// the list.
			LoggerFactory.getLogger(ExtraBuilder.class).error( null, e);
		} finally {
			try {
				dis.close();
				bais.close();
			} catch (IOException e) {
				LoggerFactory.getLogger(ExtraBuilder.class).error( null, e);
			}
		}
	}
	
	public byte[] toBytes() {
		try {
			// An empty list gives null rather than an empty array.
			if ( !mExtras.isEmpty() ) {
				ByteArrayOutputStream toByteArrayOutputStream = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(toByteArrayOutputStream);
				for ( Extra extra : mExtras ) {
					extra.toDataStream(dos);
				}
				byte[] bytes = toByteArrayOutputStream.toByteArray();
				toByteArrayOutputStream.close();
				return bytes;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
