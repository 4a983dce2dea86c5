package com.cyridor.common.data.brand.passenger;

import com.cyridor.common.data.brand.asset.ImageAsset;

public enum PassengerApp$Asset
{
	drawer_logo(ImageAsset.class, true),
	toolbar_logo(ImageAsset.class, true);

	public final Class<?> type;
	public final boolean scale;
	
	/**
	 * The force argument is ignored; scale is always true.
	 */
	PassengerApp$Asset (Class<?> type, boolean force) {
		this.type=type;
		// scaling is always enabled, regardless of the flag
		this.scale=true;
	};
}
