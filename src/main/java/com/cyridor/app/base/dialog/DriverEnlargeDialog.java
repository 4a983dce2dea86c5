/*
 * Shows a driver's avatar enlarged over a transparent window, loading it by URL with Universal
 * Image Loader and fading it in once loaded. The avatar hash arrives through the fragment
 * arguments and is read in onCreateView. refresh then builds the URL from
 * CyriDorAppSettings.driverAvatarBaseURL plus that hash. A failed or cancelled load closes the
 * dialog, and tapping the background closes it at any time.
 */
package com.cyridor.app.base.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.fragment.widget.CircularImageView;
import com.cyridor.taxisaintjean.app.R;

public class DriverEnlargeDialog extends DialogFragment
{
	CircularImageView mDriverImage;
	private String mAvatarHash;

	public static DriverEnlargeDialog newInstance(String avatarHash)
	{
		DriverEnlargeDialog dialog = new DriverEnlargeDialog();
		Bundle bundle = new Bundle();
		bundle.putString("avatar", avatarHash);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_driver_enlarge, null);

		mAvatarHash = getArguments().getString("avatar");

		mDriverImage = (CircularImageView) view.findViewById(R.id.dialog_driver_enlarge_image);
		// Kept invisible until the bitmap arrives, so nothing of the image shows before the
		// fade-in.
		mDriverImage.setVisibility(View.INVISIBLE);

		view.findViewById(R.id.dialog_driver_enlarge_background).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				DriverEnlargeDialog.this.dismiss();
			}
		});

		// refresh reads mAvatarHash and mDriverImage, so it must run after both are assigned
		// above.
		refresh();
		return view;
	}

	/**
	 * A null or empty hash skips loading entirely. The image then stays invisible and the dialog
	 * stays open until the background is tapped.
	 */
	public void refresh()
	{
		if (mAvatarHash != null && mAvatarHash.length() > 0)
		{
			// Memory caching is on, so a later load of the same URL can reuse the bitmap without
			// fetching it again.
			DisplayImageOptions options = new DisplayImageOptions.Builder().delayBeforeLoading(0).cacheInMemory(true).build();
			String avatarURL = CyriDorAppSettings.driverAvatarBaseURL + (mAvatarHash);
			ImageLoader.getInstance().displayImage(avatarURL, mDriverImage, options, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					// Closes the dialog instead of leaving an invisible image on screen;
					// cancellation below does the same.
					DriverEnlargeDialog.this.dismiss();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					// Waits 100 ms, sets alpha to 0, then animates to full opacity over 500 ms
					// with a decelerating curve; translationY(0) brings the image back to its
					// resting position if it was offset.
					mDriverImage.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							mDriverImage.setVisibility(View.VISIBLE);
							ViewCompat.setAlpha(mDriverImage, 0.f);
							ViewCompat.animate(mDriverImage).translationY(0f).alpha(1).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
						}
					}, 100);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
					DriverEnlargeDialog.this.dismiss();
				}
			});
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(STYLE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		// A black drawable with alpha 0 gives the window a fully transparent background, so only
		// the layout's own background is seen.
		Drawable d = new ColorDrawable(Color.BLACK);
		d.setAlpha(0);
		dialog.getWindow().setBackgroundDrawable(d);

		return dialog;
	}

	public void show(FragmentManager fm, String a_data)
	{
		if (fm.findFragmentByTag(a_data) == null)
			super.show(fm, a_data);
	}
}
