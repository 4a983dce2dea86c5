/*
 * Abstract FragmentStatePagerAdapter base adding getIconString, which returns null for every page
 * unless a subclass overrides it.
 */
package com.cyridor.app.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class FragmentPagerAdapter extends FragmentStatePagerAdapter {
    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public String getIconString(int position) {
        return null;
    }
}
