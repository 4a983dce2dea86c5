/*
 * Shows a centred grid of profile tiles, each a name and an optional picture, for an array of
 * ClientInfo. Call setPeople first, then triggerReveal. After 100 ms the reveal builds the tiles
 * into horizontal rows of up to mMaxPerRow, inside one vertical layout. After another 100 ms it
 * fades and scales every tile in. The tiles start invisible, so each row takes its final size
 * before anything is drawn. mTriggeredReveal makes sure the tiles are built only once.
 */
package com.cyridor.app.base.fragment.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyridor.common.data.rideshare.RideShareJoinRequest.ClientInfo;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;

public class ProfileGrid extends LinearLayout
{
	private Context mContext;
	private LinearLayout mBaseLinearLayout;
	private LinearLayout mCurrentRowLinearLayout;
	/**
	 * Every tile created, in order; the reveal animation runs over this whole list.
	 */
	ArrayList<LinearLayout> mProfileLinearLayouts = new ArrayList<LinearLayout>();
	ClientInfo[] mPeople;
	/**
	 * Tiles already placed in the current row; once it reaches mMaxPerRow, the next tile starts a
	 * new row.
	 */
	private int mAddedProfilesRow = 0;
	private int mMaxPerRow = 3;
	boolean mTriggeredReveal;
	/**
	 * Created on the constructing thread's looper, so both delayed runnables run on that thread.
	 */
	Handler mHandler = new Handler();

	public ProfileGrid(Context context)
	{
		this(context, null);
	}

	public ProfileGrid(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ProfileGrid(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		mContext = context;

		mBaseLinearLayout = new LinearLayout(mContext);
		mBaseLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mBaseLinearLayout
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(mBaseLinearLayout);
	}

	public void setPeople(ClientInfo[] people)
	{
		mPeople = people;
	}

	final void addProfile(String name, String picUrl)
	{
		// Example: seven people give rows of 3, 3 and 1, and the last row is centred by its
		// gravity.
		if ((mCurrentRowLinearLayout == null) || (mAddedProfilesRow == mMaxPerRow))
		{
			mAddedProfilesRow = 0;
			LinearLayout rowLinearLayout = new LinearLayout(mContext);
			rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			rowLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			mCurrentRowLinearLayout = rowLinearLayout;
			mBaseLinearLayout.addView(rowLinearLayout);
		}

		LinearLayout profileImageAndNameLinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.profile_image_and_name,
				null);

		TextView textViewName = (TextView) profileImageAndNameLinearLayout.findViewById(R.id.profile_image_and_name_text_view_name);
		textViewName.setText(name);
		// Invisible rather than gone, so the tile keeps its space in the layout while waiting for
		// the reveal.
		profileImageAndNameLinearLayout.setVisibility(View.INVISIBLE);

		mProfileLinearLayouts.add(profileImageAndNameLinearLayout);

		// Each tile is one third of the grid's current width, for example 300 px of 900. This uses
		// the width at call time, so it is 0 if the grid has not been laid out yet.
		mCurrentRowLinearLayout.addView(profileImageAndNameLinearLayout, new LinearLayout.LayoutParams(getWidth() / mMaxPerRow,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mAddedProfilesRow++;

		// With no picture URL, the image view keeps whatever the inflated layout gives it.
		if ((picUrl != null) && (picUrl.length() > 0))
		{
			ImageView imageViewPicture = (ImageView) profileImageAndNameLinearLayout.findViewById(R.id.profile_image_and_name_image_view_picture);

			DisplayImageOptions options = new DisplayImageOptions.Builder().delayBeforeLoading(0).cacheInMemory(true).build();

			ImageLoader.getInstance().displayImage(picUrl, imageViewPicture, options);
		}
	}

	public boolean hasTriggeredReveal()
	{
		return mTriggeredReveal;
	}

	public void triggerReveal()
	{

		mHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				// mPeople must already be set. An empty array leaves mTriggeredReveal false, so a
				// later call can still reveal. The flag stops a second call from adding the tiles
				// twice.
				if ((mPeople.length > 0) && mTriggeredReveal == false)
				{
					mTriggeredReveal = true;
					for (final ClientInfo person : mPeople)
					{
						addProfile(person.name, person.picture_url);
					}
					// Requests a layout pass for the new tiles before the second delay.
					requestLayout();
					invalidate();

					// The extra 100 ms lets layout give each tile a real width and height before
					// the pivots below read them.
					mHandler.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							for (final LinearLayout profile : mProfileLinearLayouts)
							{
								ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
								profile.setVisibility(View.VISIBLE);
								// The pivot at the centre makes the scale grow outward from the
								// middle of the tile.
								profile.setPivotX(profile.getWidth() / 2);
								profile.setPivotY(profile.getHeight() / 2);

								animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
								{

									@Override
									public void onAnimationUpdate(ValueAnimator animation)
									{
										// grow from 80% to full size while fading in
										float value = 0.8f + (0.2f * (Float) animation.getAnimatedValue());
										profile.setScaleX(value);
										profile.setScaleY(value);

										profile.setAlpha((Float) animation.getAnimatedValue());
									}
								});

								animator.setInterpolator(new DecelerateInterpolator());
								animator.setDuration(300);
								animator.start();
							}
						}
					}, 100);

				}
			}
		}, 100);
	}
}
