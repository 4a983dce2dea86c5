/*
 * Declares two no-argument callbacks for back stack resume and pause.
 */
package com.cyridor.app.base.fragment;

public interface OnBackstackChangeInterface {

    public void    onBackstackResume();
    public void    onBackstackPause();

}
