/*
 * Factory methods that each return an unstarted ValueAnimator whose update listener writes every
 * animated value onto one property of the given view. The caller sets the duration and
 * interpolator and starts it. The animators keep a reference to the view for as long as they
 * exist.
 */
package com.cyridor.app.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class ViewAnimators {
	
	/**
	 * Writes each int value into the layout params and reassigns them so the view is laid out
	 * again; the view must already have layout params.
	 */
	public static ValueAnimator getHeightAnimator(final View v, int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = val;
                v.setLayoutParams(layoutParams);
            }
        });
        return valueAnimator;
    }

    public static ValueAnimator getAlphaAnimator(final View v, float from, float to) {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(from, to);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                v.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });
        return alphaAnimator;
    }

    /**
     * The value drives the X and Y scale directly, while alpha is the fraction of the way from
     * from to to. For example, with a range from 0.5 to 1, a value of 0.75 gives an alpha of 0.5.
     * If from equals to, the alpha division is 0/0, so the two must differ.
     */
    public static ValueAnimator getDriverPictureAnimator(final View v, final float from, final float to) {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(from, to);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                v.setScaleX((float) valueAnimator.getAnimatedValue());
                v.setScaleY((float) valueAnimator.getAnimatedValue());
                v.setAlpha(((float) valueAnimator.getAnimatedValue() - from)/(to-from));
            }
        });
        return alphaAnimator;
    }

    /**
     * Scale runs opposite to alpha as 1 - 2 * value: at value 0 the scale is 1 and alpha 0; at 0.5
     * the scale is 0 and alpha 0.5; beyond 0.5 the scale goes negative, which mirrors the view.
     */
    public static ValueAnimator getAlphaAndScaleAnimator(final View v, float from, float to) {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(from, to);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                v.setScaleX(1 - ((float) valueAnimator.getAnimatedValue()*2));
                v.setScaleY(1 - ((float) valueAnimator.getAnimatedValue()*2));
                v.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });
        return alphaAnimator;
    }

    /**
     * setY sets the view's visual top in parent coordinates, so the range is an absolute position,
     * not an offset.
     */
    public static ValueAnimator getPositionYAnimator(final View v, float from, float to) {
        ValueAnimator positionAnimator = ValueAnimator.ofFloat(from, to);
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                v.setY((float) valueAnimator.getAnimatedValue());
            }
        });
        return positionAnimator;
    }

    /**
     * Same as the Y version but for the horizontal position, again in parent coordinates.
     */
    public static ValueAnimator getPositionXAnimator(final View v, float from, float to) {
        ValueAnimator positionAnimator = ValueAnimator.ofFloat(from, to);
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                v.setX((float) valueAnimator.getAnimatedValue());
            }
        });
        return positionAnimator;
    }
}
