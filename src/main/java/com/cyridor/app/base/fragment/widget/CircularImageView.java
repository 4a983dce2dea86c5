package com.cyridor.app.base.fragment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows its picture cut to the largest circle centred in its content area, as for
 * a driver's portrait.
 */
public class CircularImageView extends ImageView {
    private final Path mClipPath = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        // Before layout, or when padding leaves no content area, nothing is drawn at all, not even
        // the unclipped image.
        if (width <= 0 || height <= 0) {
            return;
        }

        // A 300x200 content area gives a circle of radius 100 around its centre.
        float radius = Math.min(width, height) / 2f;
        // The path is reused across draws to avoid allocating in onDraw; reset drops the previous
        // circle.
        mClipPath.reset();
        mClipPath.addCircle(left + width / 2f, top + height / 2f, radius, Path.Direction.CW);

        // Save and restore keep the clip from affecting anything drawn after this view's content.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
