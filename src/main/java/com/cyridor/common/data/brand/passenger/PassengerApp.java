/*
 * Describes a company's passenger app branding: image assets keyed by name, feature switches and
 * display settings. The nested holders are created with their parent, so a freshly built object
 * can be filled in at any depth without null checks.
 */
package com.cyridor.common.data.brand.passenger;

import com.cyridor.common.data.brand.asset.ImageAsset;
import com.cyridor.common.data.settings.FormatSettings;
import com.cyridor.common.data.settings.UiSettings;
import com.cyridor.devicetracker.datatypes.Coords;

import java.util.HashMap;

public class PassengerApp {
	public String id;
	public int company_id;
	public int timestamp;
	
	/**
	 * Created eagerly, so a new instance already has config, an asset map and settings ready to
	 * fill.
	 */
	public AppConfig app_config=new AppConfig();

	public static class AppConfig {
		/**
		 * Starts empty; looking up a name that was never set gives null.
		 */
		public HashMap<String,ImageAsset> assets=new HashMap<String,ImageAsset>();
		public BrandingSettings settings=new BrandingSettings();
	}

	/**
	 * Each constant records the class its asset value has; both constants use ImageAsset.
	 */
	public enum Asset
	{
		drawer_logo(ImageAsset.class, true),
		toolbar_logo(ImageAsset.class, true);

		public final Class<?> type;
		public final boolean scale;
	
		Asset (Class<?> type, boolean force) {
			this.type=type;
			// scaling is always enabled, regardless of the flag
			this.scale=true;
		};
	}

	public static class BrandingSettings {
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
	
		/**
		 * Unlike formats and ui, this is left null until it is set.
		 */
		public Coords map_center;
	
		public FormatSettings formats=new FormatSettings();
		public UiSettings ui=new UiSettings();
	}
}
