package com.cyridor.common.data.brand.passenger;

import com.cyridor.common.data.brand.asset.ImageAsset;

import java.util.HashMap;

/**
 * Both members start empty but non-null.
 */
public class PassengerApp$AppConfig {
	public HashMap<String,ImageAsset> assets=new HashMap<String,ImageAsset>();
	public PassengerApp$BrandingSettings settings=new PassengerApp$BrandingSettings();
}
