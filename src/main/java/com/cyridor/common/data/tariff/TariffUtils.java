/*
 * Static helpers for tariffs: number rounding, and a check that a taximeter configuration carries
 * any usable tariff.
 */
package com.cyridor.common.data.tariff;

import com.cyridor.common.data.taximeter.TaximeterConfiguration;

public class TariffUtils {
    /**
     * Worked example: num 1234.5, n 2 gives ceil(log10 1234.5) = 4, power -2, magnitude 0.01,
     * round(12.345) = 12, so the result is 12 / 0.01 = 1200. Zero is returned early because
     * log10(0) is negative infinity.
     */
    public static double roundToSignificantFigures(double num, int n) {
        if(num == 0) {
            return 0;
        }

        final double d = Math.ceil(Math.log10(num < 0 ? -num: num));
        final int power = n - (int) d;

        final double magnitude = Math.pow(10, power);
        final long shifted = Math.round(num * magnitude);
        return shifted / magnitude;
    }



    /**
     * True only for "in_app" mode with a non-empty tariff list where at least one tariff has an
     * entry; a null configuration or tariff options give false.
     */
    public static boolean hasTaximeterConfigurationAnyTariffs(TaximeterConfiguration tc) {
        if (tc == null)
            return false;
        if (!tc.mode.equals("in_app"))
            return false;
        if (tc.tariff_options==null || tc.tariff_options.tariffs==null || tc.tariff_options.tariffs.size() <= 0)
            return false;
        for (Tariff t: tc.tariff_options.tariffs) {
            if (t.hasEntries())
                return true;
        }
        // no tariffs have any entry
        return false;
    }
}
