/*
 * Extra record carrying one zone id, written after the type tag as a 16-bit short.
 */
package com.cyridor.devicetracker.devicestate.extra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ZoneExtra extends Extra {

	public int mZoneId= 0;
	
	public ZoneExtra(int zoneId) {
		mZoneId= zoneId;
	}
	@Override
	public int getType() {
		return TYPE_ZONE;
	}

	@Override
	public void toDataStream( DataOutputStream ds ) throws IOException {
		super.toDataStream(ds);
		ds.writeShort(mZoneId);
	}
	
	
	protected void fromDataStream(DataInputStream ds) throws IOException {
		// readShort sign-extends, so only ids from -32768 to 32767 round-trip unchanged.
		mZoneId= ds.readShort();
	}

}
