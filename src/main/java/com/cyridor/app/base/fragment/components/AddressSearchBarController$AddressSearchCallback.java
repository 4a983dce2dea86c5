/*
 * Callback the address bar uses to report a chosen location, an edited address and focus changes.
 */
package com.cyridor.app.base.fragment.components;

import com.cyridor.geo.Location;

public interface AddressSearchBarController$AddressSearchCallback {

    void onLocationSelected(Location location);

    void onAddressEdited(String address);

    void onAddressBarFocusChange(boolean focus);
}
