/*
 * Renders text, usually one character, into the band's 1-bit glyph. fromString draws it black on
 * white in the app's unifont onto a small ARGB bitmap, then packs every pixel darker than mid-grey
 * into one bit of data. The bitmap is recycled before returning, so only the packed bytes outlive
 * the call.
 */
package com.telrevio.moldel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.telrevio.common.ZeronerApplication;

/**
 * One character as the band shows it: a 1-bit glyph 16 pixels high, row by row from the top, the
 * leftmost pixel of each row in the highest bit. A glyph 8 pixels wide takes one byte a row (16
 * bytes), one 16 pixels wide two bytes a row (32 bytes).
 */
public class PebbleBitmap {

	private static final int HEIGHT = 16;

	public final byte[] data;

	private PebbleBitmap(byte[] data) {
		this.data = data;
	}

	/**
	 * Draws the text with the app's font. A size up to 10 gives the narrow glyph (8 pixels), a
	 * larger one the wide glyph (16 pixels); depth is the bits a pixel, which is 1 for the band.
	 */
	public static PebbleBitmap fromString(Context context, String text, int size, int depth) {
		int width = size <= 10 ? 8 : 16;
		Bitmap bitmap = Bitmap.createBitmap(width, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTypeface(ZeronerApplication.unifont);
		paint.setTextSize(HEIGHT);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The baseline centres the glyph vertically: top is negative and bottom positive, so with
		// top -15 and bottom 4 the baseline is (16 - 4 + 15) / 2 = 13.5.
		canvas.drawText(text, width / 2f, (HEIGHT - metrics.bottom - metrics.top) / 2f, paint);

		int rowBytes = width / 8;
		byte[] data = new byte[rowBytes * HEIGHT];
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = bitmap.getPixel(x, y);
				// The channel sum must be below 384, so pure mid-grey (128, 128, 128) counts as
				// light.
				boolean dark = Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 128;
				if (dark) {
					// For example, x 10 in a 16-pixel glyph sets bit 0x80 >> 2 = 0x20 of byte y *
					// 2 + 1.
					data[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
				}
			}
		}
		bitmap.recycle();
		return new PebbleBitmap(data);
	}
}
