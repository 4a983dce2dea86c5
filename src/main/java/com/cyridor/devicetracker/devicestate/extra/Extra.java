/*
 * Base type for tagged binary records: each record is written as a one-byte type tag followed by
 * the subclass payload. createFromDataStream reads the tag and dispatches to the matching
 * subclass.
 */
package com.cyridor.devicetracker.devicestate.extra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Extra {
	public static final int TYPE_ZONE= 1;
	
	public abstract int getType();
	
	
	public void toDataStream( DataOutputStream ds ) throws IOException {
		ds.writeByte(getType());
	}
	
	static public Extra createFromDataStream(DataInputStream ds) throws IOException {
		Extra extra= null;
		
		// Any tag other than TYPE_ZONE returns null without reading further bytes.
		switch( ds.readByte() ) {
		case TYPE_ZONE:
			ZoneExtra zoneExtra= new ZoneExtra(0);
			zoneExtra.fromDataStream(ds);
			extra= zoneExtra;
			break;
		}
		return extra;
	}
}
