/*
 * Gives TimeFormatter its text by mapping each StringId to an Android string resource. The one
 * exception is format_day_of_month, which comes from CyriDorBrandingSettings. Strings are looked
 * up on every call, never cached.
 */
package com.cyridor.app.activity.util;

import android.content.res.Resources;

import com.cyridor.app.base.CyriDorBrandingSettings;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.TimeFormatter;

public class TimeFormatterResourceProxy implements TimeFormatter.ResourceProxy {

    /**
     * Used for every lookup, so the returned text follows this Resources object's locale and
     * configuration.
     */
    Resources mResources;

    public TimeFormatterResourceProxy(Resources resources) {
        mResources = resources;
    }
    
    @Override
    public String getString(TimeFormatter.ResourceProxy.StringId id) {
        // Returned unchanged for any StringId that has no case below.
        String text = "";
        switch (id) {
            case asap:
                text = mResources.getString(R.string.time_ASAP);
                break;
            case hour_short:
                text = mResources.getString(R.string.time_hour_short);
                break;
            case hour_long:
                text = mResources.getString(R.string.time_hour_long);
                break;
            case hours_long:
                text = mResources.getString(R.string.time_hours_long);
                break;
            case minute_short:
                text = mResources.getString(R.string.time_minute_short);
                break;
            case minute_long:
                text = mResources.getString(R.string.time_minute_long);
                break;
            case minutes_long:
                text = mResources.getString(R.string.time_minutes_long);
                break;
            case second_short:
                text = mResources.getString(R.string.time_second_short);
                break;
            case second_long:
                text = mResources.getString(R.string.time_second_long);
                break;
            case seconds_long:
                text = mResources.getString(R.string.time_seconds_long);
                break;
            // The only case that does not read from mResources.
            case format_day_of_month:
                text = CyriDorBrandingSettings.getDayOfMonthFormat();
                break;
        }
        return text;
    }

}
