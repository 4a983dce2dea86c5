/*
 * A CardView that claims every touch event for itself, so its child views never receive touches
 * and the card's own touch handling sees the whole gesture.
 */
package com.cyridor.app.base.fragment.widget;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchInterceptingCardView extends CardView {
    public TouchInterceptingCardView(Context context) {
        super(context);
    }

    public TouchInterceptingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
