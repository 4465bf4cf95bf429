/*
 * Static helpers for screen metrics and views. getDisplaySize, getRealSize and getScrSize each
 * compute a value once and keep it in a static field, so the first Display passed decides every
 * later answer. getScrSize calls getRealSize to fill realSize and density. Sizes are stored as
 * [longer side, shorter side] whatever the orientation.
 */
package com.velsaza.nydzy_m.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsaza.nydzy_m.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LayoutUtils {
	/**
	 * Caches shared by the size methods; null or 0 means the value is not computed yet.
	 */
	static float[] displaySize = null;
	static float[] realSize = null;
	static float density = 0;
	static float scrSize = 0;

	public static float[] getDisplaySize(Display display) {
		if (displaySize == null){
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			float x = dm.widthPixels;
			float y = dm.heightPixels;
			// A 1080x1920 portrait screen gives [1920, 1080].
			displaySize = new float[]{Math.max(x, y), Math.min(x, y)};
		}
		return displaySize;
	}

	public static float[] getRealSize(Display display) {
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		if (realSize == null){
			density = dm.density;
			int x = dm.widthPixels;
			int y = dm.heightPixels;
			boolean isNew = false;
			try {
				// Reads hidden DisplayMetrics fields by reflection; if any lookup or read fails,
				// isNew stays false and the public metrics are used.
				Field fld = dm.getClass().getDeclaredField("noncompatDensity");
				fld.setAccessible(true);
				density = fld.getFloat(dm);
				fld = dm.getClass().getDeclaredField("noncompatWidthPixels");
				fld.setAccessible(true);
				x = (Integer)fld.get(dm);
				fld = dm.getClass().getDeclaredField("noncompatHeightPixels");
				fld.setAccessible(true);
				y = (Integer)fld.get(dm);
				isNew = true;
			} 
			catch (NoSuchFieldException e) {}
			catch (IllegalArgumentException e) {}
			catch (IllegalAccessException e) {}

			if (!isNew) {
				// Without those fields, the public pixel counts are scaled by density.
				x = (int) (x * density);
				y = (int) (y * density);

			}
			realSize = new float[]{Math.max(x, y), Math.min(x, y)};
		}
		return realSize;
	}

	public static int[] getSize(View view) {
		// UNSPECIFIED lets the view report its own desired size without any parent limit, and this
		// overwrites the view's measured size.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);       
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
	}

	/**
	 * Walks the tree children first and recycles only bitmap backgrounds; a recycled bitmap cannot
	 * be drawn, so call this once the views are off screen.
	 */
	public static void recycleAll(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int count = group.getChildCount();
			for (int i = 0; i < count; i ++)
				recycleAll(group.getChildAt(i));
		}

		Drawable drawable = view.getBackground();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
	}

	public static boolean isTabletDevice(Context context) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			Configuration con = context.getResources().getConfiguration();
			try {
				// Calls Configuration.isLayoutSizeAtLeast by reflection; only the extra-large size
				// class counts, and any failure yields false.
				Method mIsLayoutSizeAtLeast = con.getClass().getMethod("isLayoutSizeAtLeast", int.class); 
				return (Boolean) mIsLayoutSizeAtLeast.invoke(con, Configuration.SCREENLAYOUT_SIZE_XLARGE);
			}   
			catch (Exception x){
				x.printStackTrace();   
			}
			return false;
		}
		return false;
	}

	public static float getScrSize(Display display) {
		if (scrSize == 0) {
			getRealSize(display);
			float diagonalPixels = (float) Math.sqrt(Math.pow(LayoutUtils.realSize[0], 2) + Math.pow(LayoutUtils.realSize[1], 2));
			// density is dpi/160, so this gives inches: [1920, 1080] at density 3 gives
			// 2202.9/480, about 4.59. A result of 0 would be recomputed on every call.
			scrSize = diagonalPixels / (160 * density);
		}
		return scrSize;
	}
	
	/**
	 * 获取登录时候的logo
	 */
	public static ImageView getview(Context context){
		ImageView image=new ImageView(context);
		image.setBackgroundResource(R.drawable.login);
		// Fills a LinearLayout parent in both directions with zero weight.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
		image.setLayoutParams(params);
		return image;
	}
}
