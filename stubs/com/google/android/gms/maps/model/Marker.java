// Stand-in for Google Play services' maps Marker: a marker kept by its map; each change asks the map to redraw.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String mId;
    private final List<Marker> mOwner;
    private final Runnable mOnChange;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private boolean mFlat;
    private boolean mVisible;
    private float mRotation;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1f;
    private String mTitle;

    /**
     * Made by the map, which keeps it in owner and redraws through onChange.
     */
    public Marker(String id, MarkerOptions options, List<Marker> owner, Runnable onChange) {
        mId = id;
        mOwner = owner;
        mOnChange = onChange;
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mFlat = options.mFlat;
        mVisible = options.mVisible;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mOnChange.run();
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        mOnChange.run();
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
        mOnChange.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mOnChange.run();
    }

    public void setAnchor(float anchorU, float anchorV) {
        mAnchorU = anchorU;
        mAnchorV = anchorV;
        mOnChange.run();
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void remove() {
        mOwner.remove(this);
        mOnChange.run();
    }

    @Override
    public String toString() {
        return "Marker{" + mId + " " + mTitle + " at " + mPosition + (mVisible ? "" : " hidden") + ", rotation " + mRotation
                + ", anchor " + mAnchorU + "/" + mAnchorV + (mFlat ? ", flat" : "") + ", icon " + mIcon + "}";
    }
}
