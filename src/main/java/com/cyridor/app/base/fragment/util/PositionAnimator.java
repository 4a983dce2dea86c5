/*
 * Slides a view off by a fixed pixel offset and back, and tracks whether it counts as showing.
 * hideBubble and showBubble flip the shared mShowing flag through setBubbleShowing, and only
 * animate when the flag actually changes. The first real hide records the view's resting x and y,
 * and every later show returns there. hideBubble does nothing until hideBubbleInstant has run
 * once. The instant variants run the same path and then end the animators at once, so the view
 * jumps straight to the target.
 */
package com.cyridor.app.base.fragment.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.cyridor.app.util.ViewAnimators;

public class PositionAnimator
{
	private Context mContext;
	private View mBubbleFrameLayout;
	/**
	 * Resting position, set once on the first hide that changes state and never reset, so later
	 * hides measure from the same point.
	 */
	private Float mOriginalLocationX = null;
	private Float mOriginalLocationY = null;
	/**
	 * Becomes true only in hideBubbleInstant; until then hideBubble returns without doing
	 * anything.
	 */
	private boolean mHasDoneInitialHide = false;
	private ValueAnimator mPositionXAnimator = null;
	private ValueAnimator mPositionYAnimator = null;
	/**
	 * Starts true, so showBubble does nothing until a hide has flipped it.
	 */
	private boolean mShowing = true;
	private PositionAnimatorCallback mCallback;
	/**
	 * Pixel offsets added to the resting position when hidden; an axis whose delta is zero is
	 * never animated.
	 */
	private int mDeltaX;
	private int mDeltaY;

	public PositionAnimator(Context context, View view, PositionAnimatorCallback callback)
	{
		mContext = context;
		mBubbleFrameLayout = view;
		mCallback = callback;
	}

	public PositionAnimator(Context context, View view)
	{
		this(context, view, null);
	}

	public void setDeltas(int deltax, int deltay)
	{
		mDeltaX = deltax;
		mDeltaY = deltay;
	}

	public boolean isBubbleShowing()
	{
		return mShowing;
	}

	// returns true if the state changed
	public boolean setBubbleShowing(boolean showing)
	{
		if (mShowing != showing)
		{
			mShowing = showing;
			return true;
		}
		return false;
	}

	/**
	 * Stops any running slide, so the next animator starts from wherever the view has got to.
	 */
	public void cancelBubbleAnimation()
	{
		if (mPositionXAnimator != null)
		{
			mPositionXAnimator.cancel();
		}
		if (mPositionYAnimator != null)
		{
			mPositionYAnimator.cancel();
		}
	}

	public void hideBubble()
	{
		if (mHasDoneInitialHide)
		{
			if (setBubbleShowing(false))
			{
				if (mCallback != null)
				{
					mCallback.onHide();
				}
				// remember the resting position so showBubble can return to it
				if (mOriginalLocationX == null)
				{
					mOriginalLocationX = mBubbleFrameLayout.getX();
				}
				if (mOriginalLocationY == null)
				{
					mOriginalLocationY = mBubbleFrameLayout.getY();
				}

				// Cancelling first keeps an unfinished show from fighting the new hide over the
				// same coordinate.
				cancelBubbleAnimation();

				if (mDeltaX != 0)
				{
					// Example: resting x 100 and mDeltaX 200 slide the view to 300, even if a show
					// was interrupted at x 180.
					mPositionXAnimator = ViewAnimators.getPositionXAnimator(mBubbleFrameLayout, mBubbleFrameLayout.getX(),
							mOriginalLocationX + mDeltaX);
					mPositionXAnimator.setInterpolator(new DecelerateInterpolator());
					mPositionXAnimator.setDuration(300);
					mPositionXAnimator.start();
				}
				if (mDeltaY != 0)
				{
					mPositionYAnimator = ViewAnimators.getPositionYAnimator(mBubbleFrameLayout, mBubbleFrameLayout.getY(),
							mOriginalLocationY + mDeltaY);
					mPositionYAnimator.setInterpolator(new DecelerateInterpolator());
					mPositionYAnimator.setDuration(300);
					mPositionYAnimator.start();
				}
			}
		}
	}

	public void showBubble()
	{
		// Returns false when the bubble is already showing, so repeated calls start no new
		// animation.
		if (setBubbleShowing(true))
		{
			if (mCallback != null)
			{
				mCallback.onShow();
			}
			cancelBubbleAnimation();

			if (mDeltaX != 0)
			{
				// Slides back to the x recorded on the first hide.
				mPositionXAnimator = ViewAnimators.getPositionXAnimator(mBubbleFrameLayout, mBubbleFrameLayout.getX(),
						mOriginalLocationX);
				mPositionXAnimator.setInterpolator(new DecelerateInterpolator());
				mPositionXAnimator.setDuration(300);
				mPositionXAnimator.start();
			}
			if (mDeltaY != 0)
			{
				mPositionYAnimator = ViewAnimators.getPositionYAnimator(mBubbleFrameLayout, mBubbleFrameLayout.getY(),
						mOriginalLocationY);
				mPositionYAnimator.setInterpolator(new DecelerateInterpolator());
				mPositionYAnimator.setDuration(300);
				mPositionYAnimator.start();
			}
		}
	}

	public void hideBubbleInstant()
	{
		// The flag must be set before calling hideBubble, or the very first instant hide would be
		// ignored.
		mHasDoneInitialHide = true;
		hideBubble();

		if (mPositionXAnimator != null)
		{
			// end() jumps the animator to its final value, so the view lands at the hidden
			// position at once.
			mPositionXAnimator.end();
		}
		if (mPositionYAnimator != null)
		{
			mPositionYAnimator.end();
		}

		// The view stays visible; hiding here only means moving it by the deltas.
		mBubbleFrameLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The counterpart of hideBubbleInstant: the view jumps back to its resting position at once.
	 */
	public void showBubbleInstant()
	{
		showBubble();

		// Ending the show animators snaps the view back to the recorded resting position.
		if (mPositionXAnimator != null)
		{
			mPositionXAnimator.end();
		}
		if (mPositionYAnimator != null)
		{
			mPositionYAnimator.end();
		}

		mBubbleFrameLayout.setVisibility(View.VISIBLE);
	}
}
