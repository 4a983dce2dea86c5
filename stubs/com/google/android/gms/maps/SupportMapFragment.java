// Stand-in for Google Play services' maps SupportMapFragment: a support Fragment that shows a plain view and hands the app its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap(inflater.getContext().getApplicationContext());
        }
        MapSurfaceView view = new MapSurfaceView(inflater.getContext(), mMap);
        mMap.setView(view);
        deliverMap();
        return view;
    }

    /**
     * The callback gets the map on the main looper once the fragment has made its view.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        mPendingCallbacks.add(callback);
        if (mMap != null) {
            deliverMap();
        }
    }

    private void deliverMap() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                while (mMap != null && !mPendingCallbacks.isEmpty()) {
                    mPendingCallbacks.remove(0).onMapReady(mMap);
                }
            }
        });
    }
}
