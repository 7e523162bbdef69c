/*
 * Saves a snapshot of a view as a PNG file.
 */
package com.bratevel.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

public class ViewToFileUtil {

	/** Draws the view into a PNG at path; false when it has no size or the file can't be written. */
	public static boolean viewToFlie(View view, String path) {
		// A view that is not laid out yet has zero size, and createBitmap would throw for it.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		ConstantUtil.creatFile(path);
		try (FileOutputStream out = new FileOutputStream(path)) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The bitmap is recycled in every case, after the PNG has been written or has failed.
			bitmap.recycle();
		}
	}
}
