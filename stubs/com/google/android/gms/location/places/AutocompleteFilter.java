// Stand-in for Google Play services' AutocompleteFilter: a filter for place autocomplete (the app passes none, so it holds nothing).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
