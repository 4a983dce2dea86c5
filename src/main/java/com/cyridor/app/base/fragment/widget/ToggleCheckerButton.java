/*
 * Draws a circular check mark over a circular background, both inflated from layouts and stacked
 * at 26dp in a FrameLayout, and animates the mark in or out as the checked state flips. Each
 * toggle runs a view alpha animation on the mark together with a property animator that scales and
 * fades it. The opposite animator is cancelled first, so the two never drive the same properties
 * at once. The checked flag is set at the end of each toggle call, and toggle reads it through
 * isChecked to choose a direction.
 */
package com.cyridor.app.base.fragment.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.cyridor.app.util.ToPixelsConverter;
import com.cyridor.taxisaintjean.app.R;

public class ToggleCheckerButton extends FrameLayout {
    private FrameLayout mBackground;
    private FrameLayout mChecker;
    /**
     * Starts true, so the first toggle() call runs toggleOff.
     */
    private boolean mIsChecked;

    /**
     * Both are view animations with fill-after, so the mark keeps its final alpha. Fading in takes
     * 200ms and fading out takes 500ms.
     */
    private AlphaAnimation mSelectAlphaAnim;
    private AlphaAnimation mDeselectAlphaAnim;

    private PropertyValuesHolder selectCheckScaleX;
    private PropertyValuesHolder selectCheckScaleY;
    private PropertyValuesHolder selectCheckAlpha;
    private ObjectAnimator selectCheckAnim;
    private PropertyValuesHolder deselectCheckScaleX;
    private PropertyValuesHolder deselectCheckScaleY;
    private PropertyValuesHolder deselectCheckAlpha;
    private ObjectAnimator deselectCheckAnim;


    private Context mContext;

    public ToggleCheckerButton(Context context) {
        this(context, null);
    }

    public ToggleCheckerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleCheckerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        // Inflated with no parent, so the root's XML layout params are dropped and explicit 26dp
        // params are supplied when the view is added.
        mBackground = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_circular_checker_background, null);
        mChecker    = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_circular_checker, null);
        FrameLayout.LayoutParams checkerLayoutParams = new LayoutParams(ToPixelsConverter.convertDip(mContext, 26), ToPixelsConverter.convertDip(mContext, 26));

        // The background is added first so it is drawn beneath the mark. Both views share one
        // params object.
        this.addView(mBackground, checkerLayoutParams);
        this.addView(mChecker, checkerLayoutParams);

        mSelectAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
        mSelectAlphaAnim.setDuration(200);
        mSelectAlphaAnim.setFillAfter(true);
        mDeselectAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
        mDeselectAlphaAnim.setDuration(500);
        mDeselectAlphaAnim.setFillAfter(true);
        // Selecting shrinks the mark from triple size to normal while fading it in. The overshoot
        // interpolator carries it slightly past normal size before it settles.
        selectCheckScaleX = PropertyValuesHolder.ofFloat(SCALE_X, 3.0f, 1.0f);
        selectCheckScaleY = PropertyValuesHolder.ofFloat(SCALE_Y, 3.0f, 1.0f);
        selectCheckAlpha = PropertyValuesHolder.ofFloat(ALPHA, 0f, 1f);
        selectCheckAnim =
                ObjectAnimator.ofPropertyValuesHolder(mChecker, selectCheckScaleX, selectCheckScaleY, selectCheckAlpha);
        selectCheckAnim.setInterpolator(new OvershootInterpolator());

        // Deselecting grows the mark to double size while fading it out, using the default
        // interpolator.
        deselectCheckScaleX = PropertyValuesHolder.ofFloat(SCALE_X, 1.0f, 2.0f);
        deselectCheckScaleY = PropertyValuesHolder.ofFloat(SCALE_Y, 1.0f, 2.0f);
        deselectCheckAlpha = PropertyValuesHolder.ofFloat(ALPHA, 1f, 0f);
        deselectCheckAnim =
                ObjectAnimator.ofPropertyValuesHolder(mChecker, deselectCheckScaleX, deselectCheckScaleY, deselectCheckAlpha);

        mIsChecked = true;
    }

    public void toggle() {
        if (this.isChecked()) {
            toggleOff();
        } else {
            toggleOn();
        }
    }

    public void toggleOn() {
        mChecker.startAnimation(mSelectAlphaAnim);
        deselectCheckAnim.cancel();
        // The duration is 500ms here. The instant variants set it to 0, so the animator jumps
        // straight to its end values.
        selectCheckAnim.setDuration(500);
        selectCheckAnim.start();

        mIsChecked = true;
    }

    public void toggleOnInstant() {
        mChecker.startAnimation(mSelectAlphaAnim);
        deselectCheckAnim.cancel();
        selectCheckAnim.setDuration(0);
        selectCheckAnim.start();

        mIsChecked = true;
    }

    public void toggleOff() {
        mChecker.startAnimation(mDeselectAlphaAnim);
        selectCheckAnim.cancel();
        // Deselection runs for 250ms, though the alpha view animation started above lasts 500ms.
        deselectCheckAnim.setDuration(250);
        deselectCheckAnim.start();

        mIsChecked = false;
    }

    public void toggleOffInstant() {
        mChecker.startAnimation(mDeselectAlphaAnim);
        selectCheckAnim.cancel();
        deselectCheckAnim.setDuration(0);
        deselectCheckAnim.start();

        mIsChecked = false;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setGravity(int gravity) {
        LayoutParams checkerLayoutParams = new LayoutParams(ToPixelsConverter.convertDip(mContext, 26), ToPixelsConverter.convertDip(mContext, 26));

        // Vertical centring is always added, so the caller picks only the horizontal gravity. For
        // example, Gravity.END becomes END | CENTER_VERTICAL.
        checkerLayoutParams.gravity = gravity | Gravity.CENTER_VERTICAL;
        int margin = ToPixelsConverter.convertDip(mContext, 10);
        // Sets a 10dp margin on every side. The new params replace the constructor's params for
        // both views.
        checkerLayoutParams.setMargins(margin,margin, margin, margin);
        mBackground.setLayoutParams(checkerLayoutParams);
        mChecker.setLayoutParams(checkerLayoutParams);
    }
}
