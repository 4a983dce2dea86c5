// Stand-in for Google Play services' AutocompletePrediction: one place suggested for the typed text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import java.util.List;

public final class AutocompletePrediction {
    private final String mPlaceId;
    private final String mFullText;
    private final List<Integer> mPlaceTypes;

    AutocompletePrediction(String placeId, String fullText, List<Integer> placeTypes) {
        mPlaceId = placeId;
        mFullText = fullText;
        mPlaceTypes = placeTypes;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    /**
     * The whole description; the match style is not applied by this stand-in.
     */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return mFullText;
    }

    public List<Integer> getPlaceTypes() {
        return mPlaceTypes;
    }
}
