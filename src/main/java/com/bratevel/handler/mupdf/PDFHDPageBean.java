/*
 * Pairs a page rectangle with a bitmap holder. dropHDPageBean recycles the holder's bitmap and
 * clears both fields, after which getHdbmp returns null.
 */
package com.bratevel.handler.mupdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class PDFHDPageBean {
	private Rect pageRt;
	private PDFBitmapHolder hdbmp;

	public Rect getPageRt() {
		return pageRt;
	}

	public void setPageRt(Rect pageRt) {
		this.pageRt = pageRt;
	}

	public Bitmap getHdbmp() {
		return hdbmp == null ? null : hdbmp.getBitmap();
	}

	public void setHdbmp(PDFBitmapHolder hdbmp) {
		this.hdbmp = hdbmp;
	}

	public void dropHDPageBean() {
		if(hdbmp!=null){
			hdbmp.recycleBitmap();
		}
		hdbmp = null;
		pageRt = null;
	}
}
