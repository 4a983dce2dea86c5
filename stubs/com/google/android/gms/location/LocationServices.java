// Stand-in for Google Play services' LocationServices: the location API a GoogleApiClient is built with (the map's my-location reads Android's LocationManager).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    private LocationServices() {
    }
}
