// Stand-in for Google Play services' maps GoogleMap: keeps markers, polylines, camera and settings in memory, draws them on the fragment's plain view and calls the listeners the app sets.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float DEFAULT_MIN_ZOOM = 2f;
    private static final float DEFAULT_MAX_ZOOM = 21f;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private int mNextMarkerId;
    private int mNextPolylineId;
    private View mView;

    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = DEFAULT_MIN_ZOOM;
    private float mMinZoom = DEFAULT_MIN_ZOOM;
    private float mMaxZoom = DEFAULT_MAX_ZOOM;
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;
    private boolean mBuildingsEnabled = true;
    private boolean mMyLocationEnabled;
    private InfoWindowAdapter mInfoWindowAdapter;

    private OnCameraMoveListener mOnCameraMoveListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private boolean mCameraChangePending;

    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            if (mView != null) {
                mView.postInvalidate();
            }
        }
    };

    private final Runnable mCameraChanged = new Runnable() {
        @Override
        public void run() {
            mCameraChangePending = false;
            if (mOnCameraMoveListener != null) {
                mOnCameraMoveListener.onCameraMove();
            }
            if (mOnCameraChangeListener != null) {
                mOnCameraChangeListener.onCameraChange(getCameraPosition());
            }
        }
    };

    GoogleMap(Context context) {
        mContext = context;
    }

    void setView(View view) {
        mView = view;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mOnCameraMoveListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setBuildingsEnabled(boolean enabled) {
        mBuildingsEnabled = enabled;
    }

    public void setMinZoomPreference(float minZoom) {
        mMinZoom = minZoom;
        if (mMaxZoom < minZoom) {
            mMaxZoom = minZoom;
        }
        setCamera(mTarget, mZoom);
    }

    public void setMaxZoomPreference(float maxZoom) {
        mMaxZoom = maxZoom;
        if (mMinZoom > maxZoom) {
            mMinZoom = maxZoom;
        }
        setCamera(mTarget, mZoom);
    }

    /**
     * Only sets the flag that getMyLocation reads. No location dot or my-location button is drawn,
     * and no permission is checked here. Play services draws the layer, and throws
     * SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /**
     * The camera target is kept in the middle of the view less this padding (pixels).
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
        mRedraw.run();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(mTarget, mZoom);
    }

    public Projection getProjection() {
        return new Projection(mTarget, mZoom, getWidth(), getHeight(), mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
    }

    /**
     * Moves at once; the camera listeners hear of it on the main looper, once per burst of moves.
     */
    public void moveCamera(CameraUpdate update) {
        update.apply(this);
        if (!mCameraChangePending) {
            mCameraChangePending = true;
            mHandler.post(mCameraChanged);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (mNextMarkerId++), options, mMarkers, mRedraw);
        mMarkers.add(marker);
        mRedraw.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + (mNextPolylineId++), options, mRedraw);
        mPolylines.add(polyline);
        mRedraw.run();
        return polyline;
    }

    /**
     * The newest last-known fix of the enabled location providers, or null while the
     * my-location layer is off or no provider has a fix.
     */
    public Location getMyLocation() {
        if (!mMyLocationEnabled) {
            return null;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    // Used by the camera updates and the map view.

    int getWidth() {
        return mView == null ? 0 : mView.getWidth();
    }

    int getHeight() {
        return mView == null ? 0 : mView.getHeight();
    }

    int getContentWidth() {
        return getWidth() - mPaddingLeft - mPaddingRight;
    }

    int getContentHeight() {
        return getHeight() - mPaddingTop - mPaddingBottom;
    }

    void setCamera(LatLng target, float zoom) {
        mTarget = target;
        mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
        mRedraw.run();
    }

    List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    /**
     * A finger drag by dx, dy pixels moves the map with the finger.
     */
    void onDrag(float dx, float dy) {
        if (!mUiSettings.mScrollGesturesEnabled) {
            return;
        }
        // One linear degrees-per-pixel is used for both axes. On the Play services Mercator map,
        // latitude per pixel shrinks toward the poles.
        double degreesPerPixel = Projection.degreesPerPixel(mZoom);
        setCamera(new LatLng(mTarget.latitude + dy * degreesPerPixel, mTarget.longitude - dx * degreesPerPixel), mZoom);
        if (mOnCameraMoveListener != null) {
            mOnCameraMoveListener.onCameraMove();
        }
    }

    void onDragEnd() {
        if (mUiSettings.mScrollGesturesEnabled && mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(getCameraPosition());
        }
    }

    /**
     * A tap within radius pixels of a visible marker clicks the topmost such marker. Unless the
     * click listener consumes it, the camera centres on the marker.
     */
    void onTap(float x, float y, float radius) {
        Projection projection = getProjection();
        List<Marker> markers = getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            PointF point = projection.toScreen(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= radius) {
                // An unconsumed click only recentres the camera at once. Play services also opens
                // the marker's info window and animates the move.
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mZoom));
                }
                return;
            }
        }
    }

    @Override
    public String toString() {
        return "GoogleMap{" + getCameraPosition() + ", " + mMarkers.size() + " markers, " + mPolylines.size() + " polylines"
                + (mBuildingsEnabled ? ", buildings" : "") + (mInfoWindowAdapter != null ? ", info windows" : "") + "}";
    }
}
