/*
 * Maps vehicle extra codes to display names and small and medium drawable resources through a
 * fixed table. getExtrasInfo looks up an entry by its code string. The EXTRA_ constants 1 to 6
 * equal the table positions of their entries, and index 0 is left null.
 */
package com.cyridor.datatypes;

import com.cyridor.taxisaintjean.app.R;

public class ExtrasHelper {
	public static int EXTRA_AC = 1;
	public static int EXTRA_247 = 2;
	public static int EXTRA_HC = 3;
	public static int EXTRA_ECO = 4;
	public static int EXTRA_AIR = 5;
	public static int EXTRA_COUR = 6;

	public static class ExtrasInfo {
		public String mCode;
		public String mName;
		public int mSmallImageRes;
		public int mMediumImageRes;

		public ExtrasInfo(String code, String name, int smallRes,
				int mediumRes) {
			mCode = code;
			mName = name;
			mSmallImageRes = smallRes;
			mMediumImageRes = mediumRes;
		}
	}

	/**
	 * Index 0 is null so the EXTRA_ numbers line up with positions. The last entry, PET, has no
	 * EXTRA_ constant and can only be found by its code.
	 */
	private static ExtrasInfo[] sExtraInfo = {
			null,
			new ExtrasInfo("AC", "Air Condition",
					R.drawable.extras_small_ac,
					R.drawable.extras_medium_ac),
			new ExtrasInfo("247", "24/7 Service",
					R.drawable.extras_small_247,
					R.drawable.extras_medium_247),
			new ExtrasInfo("HC", "Disabled Access",
					R.drawable.extras_small_hc,
					R.drawable.extras_medium_hc),
			new ExtrasInfo("ECO", "Eco friendly fleet",
					R.drawable.extras_small_eco,
					R.drawable.extras_medium_eco),
			new ExtrasInfo("AIR", "Airport Transfer",
					R.drawable.extras_small_air,
					R.drawable.extras_medium_air),
			new ExtrasInfo("COUR", "Courier Services",
					R.drawable.extras_small_cour,
					R.drawable.extras_medium_cour),
			new ExtrasInfo("PET", "Accepts Pets",
					R.drawable.extras_small_pet,
					R.drawable.extras_medium_pet) };

	/**
	 * Scans linearly, skips the null slot and matches exactly, case included: "AC" finds Air
	 * Condition, "ac" returns null. A null or unknown code also returns null.
	 */
	public static ExtrasInfo getExtrasInfo(String code) {
		for (ExtrasInfo extra : sExtraInfo) {
			if (extra != null) {
				if (extra.mCode.equals(code)) {
					return extra;
				}
			}
		}
		return null;
	}
}
