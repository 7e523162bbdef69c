/*
 * An ImageView paints a white background and then draws a page thumbnail from a PDFPVPageBean into
 * the rect given by setPreviewPDFPVBmp. A portrait bean has its left bitmap stretched over the
 * whole rect. For a landscape bean, the bean first splits the rect when it needs handling, then
 * its left and right bitmaps are drawn into their own rects.
 */
package com.bratevel.view.mupdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bratevel.handler.mupdf.PDFPVPageBean;

public class PDFPreviewView extends ImageView {
	private PDFPVPageBean previewPb;
	private RectF pageRt;

	public PDFPreviewView(Context context) {
		super(context);
	}

	public PDFPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void drawNewPreviewBmp(Canvas canvas) {
		if (previewPb != null) {
			// Passing a null rect to setPreviewPDFPVBmp stores an empty rect, so that drawing is
			// skipped here.
			if (pageRt != null && !pageRt.isEmpty()) {
				if (previewPb.isIslandscape()) {
					if (previewPb.getNeedHandler()) {
						previewPb.handlerRectF(pageRt);
					}
					if (previewPb.getLeftBh() != null)
						canvas.drawBitmap(previewPb.getLeftBh(), null,
								previewPb.getLeftRectF(), null);
					if (previewPb.getRightBh() != null)
						canvas.drawBitmap(previewPb.getRightBh(), null,
								previewPb.getRightRectF(), null);
				} else {
					if (previewPb.getLeftBh() != null)
						canvas.drawBitmap(previewPb.getLeftBh(), null, pageRt,
								null);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		drawNewPreviewBmp(canvas);
	}

	/**
	 * 设置显示图片所需的bitmap pb 数据对象
	 */
	public void setPreviewPDFPVBmp(PDFPVPageBean pb, RectF pageRt) {
		
		this.previewPb = pb;
		if (null != pageRt) {
			// The rect is copied, so changes the caller makes to its own rect later do not move
			// the drawing.
			this.pageRt = new RectF(pageRt);
		} else {
			this.pageRt = new RectF();
		}
		invalidate();
	}
}
