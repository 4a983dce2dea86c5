/*
 * A RecyclerView whose scrollTo is overridden to do nothing, so requests to scroll to an absolute
 * position are dropped, while the base class still handles all other scrolling.
 */
package com.cyridor.app.base.fragment.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustomRecyclerView extends RecyclerView
{
	public CustomRecyclerView(Context context)
	{
		super(context);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void scrollTo(int dx, int dy)
	{
		// do nothing instead!
	}
}
