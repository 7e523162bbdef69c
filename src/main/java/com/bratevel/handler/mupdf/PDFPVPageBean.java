/*
 * Carries the left and right preview bitmaps of a page or spread along with the rectangles they
 * are drawn into. handlerRectF splits a page rectangle into two halves. It recomputes them only
 * when the rectangle differs from the last one, which is kept in tempRectF. dropPVPageBean clears
 * the bitmaps and rectangles but leaves tempRectF as it was.
 */
package com.bratevel.handler.mupdf;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.bratevel.common.log.Log;

public class PDFPVPageBean{
	private RectF leftRectF;
	private RectF rightRectF;
	private boolean islandscape = false;
	private Bitmap leftBh;
	private Bitmap rightBh;
	private boolean needhandler = true;
	/**
	 * Starts as (0,0,0,0), so the first call with any other rectangle computes the halves.
	 */
	private RectF tempRectF = new RectF();
	public PDFPVPageBean() {
		needhandler = true;
	}

	public RectF getLeftRectF() {
		return leftRectF;
	}
	public void setLeftRectF(RectF leftRectF) {
		this.leftRectF = leftRectF;
	}

	public void setRightRectF(RectF rightRectF) {
		this.rightRectF = rightRectF;
	}

	public boolean isIslandscape() {
		return islandscape;
	}

	public void setIslandscape(boolean islandscape) {
		this.islandscape = islandscape;
	}

	public void setLeftBh(Bitmap leftBh) {
		this.leftBh = leftBh;
	}

	public void setRightBh(Bitmap rightBh) {
		this.rightBh = rightBh;
	}

	public RectF getRightRectF() {
		return rightRectF;
	}

	public Bitmap getLeftBh() {
		return leftBh;
	}

	public Bitmap getRightBh() {
		return rightBh;
	}
	public boolean getNeedHandler(){
		return true;
	}
	public void handlerRectF(RectF pageRt){
		needhandler = false;
			if (!tempRectF.equals(pageRt)) {
				RectF[] pf = getRectPage(pageRt);
				setLeftRectF(pf[0]);
				setRightRectF(pf[1]);
				tempRectF.set(pageRt);
			}
	}
	/**
	 * Example: pageRt (0,0,800,600) gives left (0,0,400,600) and right (399,0,800,600), so the
	 * halves overlap by one unit. The midpoint is right/2, measured from zero rather than from
	 * left.
	 */
	private RectF[] getRectPage(RectF pageRt) {
		Log.e("msg", "pageRt:" + pageRt);
		RectF[] rectf = new RectF[2];
		rectf[0] = new RectF();
		rectf[0].set(pageRt.left, pageRt.top, pageRt.right / 2, pageRt.bottom);

		rectf[1] = new RectF();
		rectf[1].set((pageRt.right / 2 - 1), pageRt.top, pageRt.right,

				pageRt.bottom);
		return rectf;
	}
	public void dropPVPageBean(){
		needhandler = true;
		leftBh = null;
		rightBh = null;
		leftRectF = null;
		rightRectF = null;
	}
}
