package com.cyridor.app.adapter;

import android.content.Context;

/**
 * Linear layout manager for a list whose height follows its rows as they come and go (the address
 * search results, the vehicle types of the extras dialog); it measures like
 * WrappingLinearLayoutManager.
 */
public class DynamicLinearLayoutManager extends WrappingLinearLayoutManager {

    /**
     * Adds nothing of its own. Orientation and direction pass straight to
     * WrappingLinearLayoutManager.
     */
    public DynamicLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
