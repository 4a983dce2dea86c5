package com.cyridor.geo;

import com.cyridor.geo.distance.BaseUnitSystem;
import com.cyridor.geo.distance.DistanceUnit;

import java.util.Locale;

public class DistanceFormatter {

    public interface DistanceStringFormatter {
        public String toDistanceString(double meters, DistanceUnit unit);
    }

    static BaseUnitSystem baseUnitSystem = BaseUnitSystem.METRIC;

    /**
     * This is the Default Distance String Formatter that will be used when no special
     * formatter has been asked for (i.e. no {@link com.cyridor.geo.DistanceFormatter.DistanceStringFormatter}
     * has been passed). Usually overloading is as simple as
     * <br/><br/><code>
     * public class YourDistanceStringFormatter implements DistanceStringFormatter{<br/><br/>
     * 	&nbsp;@Override<br/>
     * 	&nbsp;public String toDistanceString(double meters, DistanceUnit unit){<br/>
     * 	&nbsp;&nbsp;return [your formatting logic here];<br/>
     * 	&nbsp;}<br/>
     * }<br/>
     * </code>
     */
    private static final DistanceStringFormatter defaultDistanceStringFormatter = new DistanceStringFormatter() {

        @Override
        public String toDistanceString(double meters, DistanceUnit unit) {

            double value = unit.convertMeters(meters);
            // One decimal is shown below 100 in every unit except the system's smallest; for
            // example, 2.345 km gives "2.3 km", while 57 m gives "57 m".
            String result = value < 100 && !baseUnitSystem.getShortestDistanceUnit().equals(unit)
                    ? String.format("%.1f %s", value, unit.getShortName())
                    : String.format("%.0f %s", value, unit.getShortName());
            return result;
        }
    };

    private static DistanceUnit getDistanceUnit(double meters, PreferredDistanceUnit preferredType) {
        DistanceUnit unit = null;

        preferredType = preferredType != null ? preferredType : PreferredDistanceUnit.NONE;

        switch (preferredType) {
            case NONE:
                DistanceUnit[] units = baseUnitSystem.getDistanceUnits();
                // the assumption here is that the DistanceUnits are ordered smallest to largest
                for (int index = units.length - 1; index >= 0; index--) {
                    // find the longest DistanceUnit that returns a convertedValue of at least 1
                    unit = units[index];
                    double convertedValue = unit.convertMeters(meters);
                    if (convertedValue >= 1) {
                        break;
                    }
                }
                break;
            case LONGEST:
                unit = baseUnitSystem.getLongestDistanceUnit();
                break;
            case SHORTEST:
                unit = baseUnitSystem.getShortestDistanceUnit();
                break;
        }
        return unit;
    }

    public static BaseUnitSystem getBaseUnitSystem() {
        return baseUnitSystem;
    }

    public static void setBaseUnitSystem(String baseUnitSystemStr) {
        // An unknown name makes valueOf throw IllegalArgumentException; null falls back to METRIC
        // through the setter below.
        BaseUnitSystem baseUnitSystem = baseUnitSystemStr != null ? BaseUnitSystem.valueOf(baseUnitSystemStr.toUpperCase(Locale.ROOT)) : null;
        setBaseUnitSystem(baseUnitSystem);
    }

    public static void setBaseUnitSystem(BaseUnitSystem baseUnitSystem) {
        if (baseUnitSystem != null) {
            DistanceFormatter.baseUnitSystem = baseUnitSystem;
        } else {
            DistanceFormatter.baseUnitSystem = BaseUnitSystem.METRIC;
        }
    }

    public static enum PreferredDistanceUnit {
        NONE,       // the most appropriate units will be chosen
        SHORTEST,   // the shortest distance units for this system will be chosen
        LONGEST     // the longest distance units for this system will be chosen
    }


    public static String distanceToString(double meters, PreferredDistanceUnit preferredType, DistanceStringFormatter iDistanceFormatter) {
        DistanceUnit unit = getDistanceUnit(meters, preferredType);

        // Falls back to meters when the selection returns null.
        if (unit == null) {
            unit = DistanceUnit.METER;
        }

        if (iDistanceFormatter == null) {
            iDistanceFormatter = defaultDistanceStringFormatter;
        }
        return iDistanceFormatter.toDistanceString(meters, unit);
    }

    public static String distanceToString(double meters, PreferredDistanceUnit preferredType) {
        return distanceToString(meters, preferredType, null);
    }

    public static String distanceToString(double meters) {
        return distanceToString(meters, PreferredDistanceUnit.NONE, null);
    }

    public static String distanceToLargestUnitString(double meters) {
        return distanceToString(meters, PreferredDistanceUnit.LONGEST, new DistanceStringFormatter() {
            @Override
            public String toDistanceString(double meters, DistanceUnit unit) {
                double value = unit.convertMeters(meters);
                // The number is returned with no unit name; getDistanceUnitString gives the
                // matching longest-unit label.
                String result = value < 100
                        ? String.format("%.1f", value)
                        : String.format("%.0f", value);
                return result;
            }
        });
    }

    public static String getDistanceUnitString() {
        DistanceUnit unit = baseUnitSystem.getLongestDistanceUnit();
        return unit.getShortName();
    }
}
