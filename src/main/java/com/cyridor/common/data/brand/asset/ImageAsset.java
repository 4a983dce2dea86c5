package com.cyridor.common.data.brand.asset;

/**
 * An image kept by the brand service; resource_id names it in the passenger app's resource path.
 */
public class ImageAsset {
	/**
	 * Only a name. The image data itself stays with the brand service.
	 */
	public String resource_id;
}
