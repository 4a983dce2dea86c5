/*
 * Single-method callback whose onFinished takes no arguments and returns nothing.
 */
package com.cyridor.app.base.fragment;

public interface MapSearchFragment$MapSearchFragmentResultCallback {
    void onFinished();
}
