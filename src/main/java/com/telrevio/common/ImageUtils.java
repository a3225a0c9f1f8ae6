/*
 * Loads large background pictures. Reading the raw resource stream bypasses the resource loader's
 * density scaling, so the bitmap keeps the file's own pixel size, decoded in ARGB_8888.
 */
package com.telrevio.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for the large background pictures.
 */
public class ImageUtils {

	/**
	 * Decodes a drawable resource straight from its stream (no density scaling) and wraps it
	 * for setBackground.
	 */
	public static Drawable ControlBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
		try {
			// A failed close is only printed; the decoded bitmap is still returned.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new BitmapDrawable(context.getResources(), bm);
	}
}
