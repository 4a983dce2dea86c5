/*
 * Wraps a view and reports touch gestures to an optional listener before its children see them, so
 * a caller can tell when the user starts, drags and ends a touch on the map.
 */
package com.cyridor.passenger.app.map.fragment;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableFrameLayout extends FrameLayout
{
    public interface EventListener
    {
        public void touchStart();

        public void touchMove();

        public void touchUp();
    }

    private EventListener eventListener = null;

    public TouchableFrameLayout(Context context)
    {
        super(context);
    }

    public void setListener(EventListener listener)
    {
        eventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The listener is told first and the event then always goes on through super, so the
        // wrapped view still handles every touch; outside and cancel count as the touch ending.
        if (eventListener != null)
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    eventListener.touchStart();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    eventListener.touchUp();
                    break;

                case MotionEvent.ACTION_MOVE:
                    eventListener.touchMove();
                    break;
            }
        return super.dispatchTouchEvent(ev);
    }
}
