package com.cyridor.common.data.brand.passenger;

import com.cyridor.common.data.settings.FormatSettings;
import com.cyridor.common.data.settings.UiSettings;
import com.cyridor.devicetracker.datatypes.Coords;

/**
 * Boolean flags default to false and map_center to null when absent from input.
 */
public class PassengerApp$BrandingSettings {
	public boolean hail_enabled;
	public boolean asap_disabled;
	public boolean social_sharing_enabled;
	public boolean rate_driver_enabled;
	public boolean set_destination_enabled;
	public boolean require_phone_verification;
	public boolean require_open_session;
	public boolean hide_price_before_booking;
	public boolean require_destination;
	public boolean driver_pictures_enabled;
	public boolean account_booking_forced;
	public boolean account_booking_filter_by_companyid;
	public boolean requires_when;
	
	public int provideridx;
	
	public Coords map_center;
	
	public FormatSettings formats=new FormatSettings();
	public UiSettings ui=new UiSettings();
}
