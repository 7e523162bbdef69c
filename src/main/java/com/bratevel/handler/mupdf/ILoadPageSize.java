/*
 * A callback that reports a page's size, by position, once it is known.
 */
package com.bratevel.handler.mupdf;

import android.graphics.PointF;

public interface ILoadPageSize {
	void notificationLoadComplete(int position, PointF pointf);
}
