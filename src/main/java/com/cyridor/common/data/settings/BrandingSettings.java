package com.cyridor.common.data.settings;

import com.cyridor.devicetracker.datatypes.Coords;

/**
 * Plain settings holder; every flag defaults to false so an absent value in the source data means
 * the feature is off.
 */
public class BrandingSettings {
	public FormatSettings formats = new FormatSettings();
	public UiSettings ui= new UiSettings();
	public boolean set_destination_enabled = false;
	public boolean driver_pictures_enabled = false;
	public boolean requires_when = false;				// require the when time to be set when booking.
	public boolean hide_price_before_booking =false;		// hide the price before booking
	public boolean account_booking_filter_by_companyid=false;	// whether account requests filter drivers by the company id
	public boolean account_booking_forced=false;
	public boolean require_phone_verification=false;
	public boolean require_destination=false;		// Whether it is necessary to enter a destination when booking
	public boolean require_open_session=false;
	public boolean hail_enabled = false;
	public boolean asap_disabled = false;
	public boolean rate_driver_enabled = false;
	public boolean social_sharing_enabled = false;
	public int provideridx=0;
	/**
	 * Null means no override, so the usual map defaults apply.
	 */
	public Coords map_center=null;			// override the center of the map for the ui defaults.
	
	public BrandingSettings(){}

}
