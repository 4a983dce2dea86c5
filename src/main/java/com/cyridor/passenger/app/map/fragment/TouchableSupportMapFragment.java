/*
 * Puts the map fragment's own view inside a TouchableFrameLayout so that touches on the map can be
 * observed.
 */
package com.cyridor.passenger.app.map.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class TouchableSupportMapFragment extends SupportMapFragment
{
    public View          originalContentView;
    public TouchableFrameLayout touchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        originalContentView = super.onCreateView(inflater, parent, savedInstanceState);

        touchView = new TouchableFrameLayout(getActivity());

        touchView.addView( originalContentView );

        // The wrapper becomes the fragment's root, but getView below returns the inner map view;
        // touchView stays null until this method has run.
        return touchView;
    }

    public TouchableFrameLayout getTouchView() {
        return touchView;
    }

    @Override
    public View getView() {
        return originalContentView;
    }
}
