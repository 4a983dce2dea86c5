package com.cyridor.app.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager whose list measures to the size of all its rows, for a list placed inside
 * a scrolling parent or in a dialog that should only be as tall as its content. An exact size from
 * the parent is kept, and an "at most" size caps the rows' total, so the list then scrolls.
 */
public class WrappingLinearLayoutManager extends LinearLayoutManager {

    public WrappingLinearLayoutManager(Context context) {
        // Vertical, with the first row at the top.
        this(context, VERTICAL, false);
    }

    public WrappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // orientation is VERTICAL or HORIZONTAL. When reverseLayout is true, rows are laid out
        // from the end.
        super(context, orientation, reverseLayout);
    }

    /**
     * The list is measured by laying out its rows, so a wrap_content list takes the rows' total
     * size (RecyclerView's automatic measuring, which also keeps item animations working).
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
