/*
 * Holds taximeter settings: a mode string defaulting to "in_app", option flags, and tariff
 * options.
 */
package com.cyridor.common.data.taximeter;

import com.cyridor.common.data.tariff.TariffOptions;

public class TaximeterConfiguration{
	public String mode="in_app";
	public Options options=new Options();
	public TariffOptions tariff_options;

	public static class Options{
		public boolean force_tariff;
		public Options(){
			force_tariff=true;
		}
	}
}
