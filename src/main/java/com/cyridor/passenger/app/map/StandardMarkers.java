/*
 * Keeps at most one map marker per MarkerType on the MapController's map. The first setMarker call
 * for a type creates the marker from that type's drawable and caches it; later calls only move it.
 * removeMarker takes the marker off the map and out of the cache, and hasMarker reads that cache.
 */
package com.cyridor.passenger.app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.DrawableRes;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.passenger.app.map.marker.MapMarker;
import com.cyridor.taxisaintjean.app.R;

import java.util.EnumMap;

public class StandardMarkers
{
    public enum MarkerType
    {
        PICKUP,
        DROP_OFF,
        MY_LOCATION,
        VEHICLE_MARKER
    }

    private Context context;

    private MapController mapController;

    /**
     * An entry exists only after addMarker has succeeded, and only until removeMarker runs.
     */
    private EnumMap<MarkerType, MapMarker> mapMarkerEnumMap = new EnumMap<>(MarkerType.class);

    public StandardMarkers(Context context, MapController mapController)
    {
        this.context = context;
        this.mapController = mapController;
    }

    @DrawableRes
    public Integer getDrawableRes(MarkerType markerType)
    {
        switch (markerType)
        {
            case PICKUP:
                return R.drawable.marker_pickup;
            case DROP_OFF:
                return R.drawable.marker_dropoff;
            case MY_LOCATION:
                return R.drawable.marker_my_location;
            case VEHICLE_MARKER:
                return R.drawable.marker_track_ride;
            default:
                return null;
        }
    }

    public void setMarker(MarkerType markerType, Coords coords)
    {
        // MY_LOCATION is never drawn here, so calls for it do nothing and leave no entry.
        if (markerType == MarkerType.MY_LOCATION)
            return;

        MapMarker mapMarker = mapMarkerEnumMap.get(markerType);

        if (mapMarker == null)
        {
            mapMarker = mapController.addMarker(coords.lat, coords.lon);

            // If the controller cannot add a marker, nothing is cached, so the next call tries
            // again from scratch.
            if (mapMarker == null)
                return;

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), getDrawableRes(markerType));

            Matrix matrix = new Matrix();
            // Shrinks the drawable to 65 percent, so a 200x300 image becomes 130x195.
            matrix.postScale(0.65f, 0.65f);

            mapMarker.setIcon(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
            mapMarker.setVisible(true);
            // Anchors at the bottom centre, so the icon's lower tip, not its middle, sits on the
            // coordinate.
            mapMarker.setAnchor(0.5f, 1);

            mapMarkerEnumMap.put(markerType, mapMarker);
        }

        // Runs for new and cached markers alike, so repeated calls only move the existing marker.
        mapMarker.setPosition(coords);
    }

    public void removeMarker(MarkerType markerType)
    {
        final MapMarker mapMarker = mapMarkerEnumMap.get(markerType);

        if (mapMarker != null)
        {
            mapMarker.remove();
            mapMarkerEnumMap.remove(markerType);
        }
    }

    public boolean hasMarker(MarkerType markerType)
    {
        return mapMarkerEnumMap.get(markerType) != null;
    }
}
