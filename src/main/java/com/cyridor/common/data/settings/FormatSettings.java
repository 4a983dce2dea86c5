package com.cyridor.common.data.settings;

/**
 * Display formats of a brand; null means the app's own default is kept.
 */
public class FormatSettings {
	public String day_of_month = null;	// date format pattern for a day of the month
	public String full_date = null;		// date format pattern for a full date
	public String full_time = null;		// date format pattern for a time of day
	public String unitsystem = null;	// name of a BaseUnitSystem, e.g. "metric"

	/**
	 * Every format starts null, so a key absent from the JSON keeps the app default.
	 */
	public FormatSettings(){}
}
