/*
 * Rounds a number to n significant figures.
 */
package com.cyridor.devicetracker.tariff;

public class TariffUtils
{
    public static double roundToSignificantFigures(double num, int n)
    {
        if(num == 0)
        {
            return 0;
        }

        final double d = Math.ceil(Math.log10(num < 0 ? -num: num));
        // E.g. 1234.5 with n=2: d=4, power=-2, 12.345 rounds to 12, giving 1200.
        final int power = n - (int) d;

        final double magnitude = Math.pow(10, power);
        final long shifted = Math.round(num*magnitude);
        return shifted/magnitude;
    }
}
