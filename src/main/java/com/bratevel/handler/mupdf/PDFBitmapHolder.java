/*
 * All access is synchronized on the holder, so a render thread can set a bitmap while the UI
 * thread reads it.
 */
package com.bratevel.handler.mupdf;

import android.graphics.Bitmap;

/**
 * Holds one rendered bitmap, so that views can share it and let go of it.
 */
public class PDFBitmapHolder {
	private Bitmap bitmap;

	public synchronized Bitmap getBitmap() {
		return bitmap;
	}

	public synchronized void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Lets go of the bitmap without recycling it, for it may still be drawn elsewhere. */
	public synchronized void dropBitmap() {
		bitmap = null;
	}

	public synchronized void recycleBitmap() {
		// Checking isRecycled makes a second call harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
