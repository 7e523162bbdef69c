/*
 * Blurs a bitmap cheaply: it shrinks the image to an eighth of each side, scales it back to full
 * size with filtering, and wraps the result as a drawable.
 */
package com.bratevel.com.afinal.init;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BlurBitmapUtil {
	private static final int SCALE = 8;

	/** A blurred copy of the bitmap: shrunk and stretched back with filtering. */
	public static Drawable BlurImages(Bitmap bitmap, Context context) {
		// Math.max keeps each side at least 1 pixel. For example, a 5-pixel-wide image gives 5 / 8
		// = 0, and createScaledBitmap rejects a zero size.
		int w = Math.max(1, bitmap.getWidth() / SCALE);
		int h = Math.max(1, bitmap.getHeight() / SCALE);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		Bitmap blurred = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
		return new BitmapDrawable(context.getResources(), blurred);
	}
}
