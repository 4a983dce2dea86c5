/*
 * Loads vehicle marker images from the app's assets at construction and builds a scaled bitmap set
 * for each combination of base type and base colour. populate fills mVehicles, keyed by type and
 * then by colour. getBitmapPack then looks up those sets, falling back to the first type and to a
 * default set. A BitmapPack returns one of three sizes, chosen from a map zoom level or a fixed
 * index.
 */
package com.cyridor.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.cyridor.taxisaintjean.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class LiveImageSource
{
	static public final String[] sBaseTypes = new String[]
			{
				"sedan",
				"station_wagon",
				"minibus",
				"compact",
			};
	
	static public final int[] sBaseTypeIcons = new int[]
			{
				R.drawable.marker_car_type_sedan,
				R.drawable.marker_car_type_station_wagon,
				R.drawable.marker_car_type_minibus,
				R.drawable.marker_car_type_compact,
			};
	
	static public final String[] sBaseColors = new String[]
			{
				"yellow",
				"black",
				"blue",
				"green",
				"orange",
				"red",
				"white",
				"pink",
			    "silver",
			};


	Context mContext;

	DisplayMetrics mDisplayMetrics;
	
	HashMap<String, VehicleType> mVehicles = new HashMap<String, VehicleType>();
	
	BitmapPack mDefaultPack;

	
	public LiveImageSource(Context context)
	{
		mContext = context;
		mDisplayMetrics = mContext.getResources().getDisplayMetrics();
		populate();
	}
	
	public BitmapPack getBitmapPack(String type, String color)
	{
		VehicleType vehicleType = mVehicles.get(type);
		// An unknown type falls back to the first base type. A colour not found for that type
		// returns mDefaultPack, the first type in the first colour, rather than the same type's
		// first colour.
		if(vehicleType == null)
			vehicleType = mVehicles.get(sBaseTypes[0]);
		
		BitmapPack r = (vehicleType != null) ? vehicleType.mColors.get(color) : null; 
		return (r != null) ? r : mDefaultPack;
	}
	
	private BitmapPack createBitmapPack(String type, String color) throws IOException
	{
		BitmapPack pack = new BitmapPack(type, color);

		
		// Assets must be found at vehicles/<type>/<color>.png. A missing file throws IOException,
		// which populate catches, so that colour is left out.
		InputStream ins = mContext.getResources().getAssets().open("vehicles/"+type+"/"+color+".png");
		Bitmap bitmap = BitmapFactory.decodeStream(ins);
		ins.close();
		
		// The full image is scaled to 75 px wide at density 1.5 and scales in proportion to
		// density. For example, a 150 px source at density 3.0 gives 75/150 × 3.0/1.5 = 1.0, so it
		// stays 150 px wide.
		float scale = 75 / (float) bitmap.getWidth();

		Matrix resize = new Matrix();
		resize.postScale(scale * mDisplayMetrics.density / 1.5f, scale * mDisplayMetrics.density / 1.5f);
		
		Matrix smallMatrix = new Matrix();
		smallMatrix.postScale(0.7f, 0.7f);
		
		Matrix smallerMatrix = new Matrix();
		smallerMatrix.postScale(0.5f, 0.5f);
		
		Matrix smallestMatrix = new Matrix();
		smallestMatrix.postScale(0.40f, 0.40f);
		
		pack.mFull = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), resize, true);
		// Medium and small are made from the scaled full bitmap, at 0.7 and 0.5 of its size.
		pack.mMedium = Bitmap.createBitmap(pack.mFull, 0, 0, pack.mFull.getWidth(), pack.mFull.getHeight(), smallMatrix, true);
		pack.mSmall = Bitmap.createBitmap(pack.mFull, 0, 0, pack.mFull.getWidth(), pack.mFull.getHeight(), smallerMatrix, true);

		Matrix fullMatrix = new Matrix();
		Matrix mediumMatrix = new Matrix();
		fullMatrix.postScale(0.8f, 0.8f);
		mediumMatrix.postScale(0.75f, 0.75f);
		
		return pack;
	}
	
	static public Bitmap overlay(Bitmap bmp1, Bitmap bmp2)
	{
	    // The result has bmp1's size and config, with bmp2 drawn over it and aligned to the
	    // bottom-right corner.
	    Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(bmp1, new Matrix(), null);
	    canvas.drawBitmap(bmp2, bmp1.getWidth() - bmp2.getWidth(), bmp1.getHeight() - bmp2.getHeight(), null);
	    return bmOverlay;
	}

	private void populate()
	{
		for(String type : sBaseTypes)
		{
			VehicleType vt = new VehicleType();
			for(String color : sBaseColors)
			{
				try
				{
					// A failed colour is only logged. The type is still stored, with fewer
					// colours.
					vt.mColors.put(color, createBitmapPack(type, color));
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			mVehicles.put(type, vt);
		}
		// This must run after the loops. Because mDefaultPack is still null at this point, it
		// stays null if the first type and colour failed to load.
		mDefaultPack = getBitmapPack(sBaseTypes[0], sBaseColors[0]);
	}

	public class BitmapPack
	{
		public String mType;
		public String mColor;

		public Bitmap mFull;
		public Bitmap mMedium;
		public Bitmap mSmall;


		public BitmapPack(String type, String color)
		{
			mType = type;
			mColor = color;
		}

		public Bitmap getByZoomLevel(int zoom)
		{
			// Zoom below 16 gives small, 16 to 18 gives medium, and 19 or above gives full.
			if(zoom < 16)
				return getSizedBitmap(BitmapSize.SMALL);
			if(zoom < 19)
				return getSizedBitmap(BitmapSize.MEDIUM);
			return getSizedBitmap(BitmapSize.FULL);

		}
		public Bitmap getFixedSize(int s)
		{
			// An index of 0 gives small, 1 gives medium, and any other value gives full.
			if(s == 0)
				return getSizedBitmap(BitmapSize.SMALL);
			if(s == 1)
				return getSizedBitmap(BitmapSize.MEDIUM);
			return getSizedBitmap(BitmapSize.FULL);
		}

		private Bitmap getSizedBitmap(BitmapSize size)
		{
			if(size == BitmapSize.SMALL)
				return mSmall;
			if(size == BitmapSize.MEDIUM)
				return mMedium;
			return mFull;
		}

	}

	enum BitmapSize
	{
		SMALL,
		MEDIUM,
		FULL,
	}

	class VehicleType
	{
		HashMap<String, BitmapPack> mColors;

		VehicleType()
		{
			mColors = new HashMap<String, BitmapPack>();
		}
	}
}
