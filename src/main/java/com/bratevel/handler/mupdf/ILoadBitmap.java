/*
 * A callback through which previews get their drawing size and finished page previews are
 * reported.
 */
package com.bratevel.handler.mupdf;

import android.graphics.Point;

public interface ILoadBitmap {
	/** A page's preview bitmaps are ready; lockObject is the preview view that asked, or null. */
	void notificationLoadComplete(int pos, PDFPVPageBean bean, Object lockObject);

	/** The size a preview is drawn at. */
	void getPreviewPoint(Point point);
}
