/*
 * Draws a single PDF page at one of three levels of detail and handles the touch gestures for it.
 * The levels are a preview bitmap, a normal bitmap stretched over zoomRect with high-detail tiles
 * on top, and a blank page. The flags isLoad, isdrawPreviewBl, isdrawNormalBl and isdrawHdBl
 * choose what onDraw paints, and the setters change them as bitmaps arrive. Drags scroll the view,
 * pinches and double taps resize zoomRect through changeRectF, and scrollTo keeps the view inside
 * zoomRect. After a gesture, loadBitmap waits 100 ms before loadPartBitmap asks IRedraw for tiles
 * covering a region, which it records in tempRect. setHDPDFViewPage accepts only a reply whose
 * rect equals tempRect.
 */
package com.bratevel.view.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.artifex.mupdfdemo.LinkInfo;
import com.bratevel.common.log.Log;
import com.bratevel.handler.mupdf.PDFBitmapHolder;
import com.bratevel.handler.mupdf.PDFHDPageBean;
import com.bratevel.handler.mupdf.PDFPVPageBean;

import java.util.List;

public class PDFReaderView extends View {
	/**
	 * Fit scale from document units to view pixels, set in setPage; multiplied by ratio it maps
	 * link rects between document and content coordinates.
	 */
	private float mSourceScale;
	// Link highlighting colour.
	private static final int LINK_COLOR = 0x80AC7225;
	/**
	 * Link areas in document coordinates; null turns off both hit testing and link drawing.
	 */
	private LinkInfo mLinks[];

	private final int NONE = 0x10;
	private final int DRAG = 0x11;
	private final int ZOOM = 0x12;
	/**
	 * Set to DRAG on the first touch, to ZOOM on a second pointer and back to NONE on release;
	 * setHDPDFViewPage and onTouchEvent branch on it.
	 */
	private int mode = NONE;

	private int offsetX = 0;
	private int offsetY = 0;
	private Scroller scroller;
	public float lastX;
	public float lastY;

	private boolean isZoom = false;
	/**
	 * Width of zoomRect divided by width of pageRt; 1 means fit to screen, and changeRectF keeps
	 * it between 1 and targetRatio.
	 */
	private float ratio = 1f;
	public GestureDetector myGD;

	private int devicewidth, deviceheight;
	private Paint mPaint;
	private float targetRatio = 5;
	private IRedraw iredraw;

	private Point mid;
	private RectF pageRt;
	private float oldZoom;
	/**
	 * The page scaled by ratio, in content coordinates; it is where the normal bitmap is drawn and
	 * the bound for scrolling.
	 */
	private Rect zoomRect;
	/**
	 * Region covered by the high-detail tiles now held in hdLists.
	 */
	private Rect targetRect;
	/**
	 * Region of the high-detail request still pending; empty when none is pending.
	 */
	private Rect tempRect;
	private Paint tPaint;

	private int pageNumber;
	private boolean isdrawPreviewBl = true;
	private boolean isdrawNormalBl = false;
	private boolean isdrawHdBl = false;
	/**
	 * True until a normal bitmap arrives; while true only the preview may be shown.
	 */
	private boolean isLoad = true;

	private PDFPVPageBean previewPb;
	private PDFBitmapHolder normalPb;
	private List<PDFHDPageBean> hdLists;
	private boolean isdrawLink;

	private VelocityTracker velocityTracker;

	public PDFReaderView(Context context) {
		super(context);
		initComponent();
	}

	private void initComponent() {
		myGD = new GestureDetector(getContext(), new MyGestureDetector());
		scroller = new Scroller(getContext());
		pageRt = new RectF();
		zoomRect = new Rect();
		targetRect = new Rect();
		tempRect = new Rect();
		mid = new Point();
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		tPaint = new Paint();
		tPaint.setTextSize(60);
	}

	public LinkInfo hitLink(float x, float y) {
		if (mLinks == null)
			return null;
		// Adds the scroll offset to get content coordinates, then divides by the total scale; with
		// scale 3, a tap at x=100 and scrollX=200 gives 300/3 = 100 document units.
		float scale = mSourceScale * ratio;
		float docRelX = (x + getScrollX()) / scale;
		float docRelY = (y + getScrollY()) / scale;

		for (LinkInfo l : mLinks) {
			if (l.rect.contains(docRelX, docRelY))
				return l;
		}
		return null;
	}

	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			
			// A tap on a link opens it; a tap anywhere else asks the host to show or hide its
			// controls.
			LinkInfo link = hitLink(e.getX(), e.getY());
			if (link == null) {
				if (null != iredraw) {
					iredraw.showOrhideView();
				}
			} else {
				if (null != iredraw) {
					iredraw.openLinkInfo(link);
				}
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Double tap zoom works only once the normal bitmap is shown; acting on the second
			// tap's ACTION_UP makes it fire once per double tap.
			if (!isdrawNormalBl) {
				return false;
			}
			if (e.getAction() == MotionEvent.ACTION_UP) {
				ondoubleTouch(e);
				return true;
			} else {
				Log.e("mg", "onDoubleTap:  ");
				return super.onDoubleTapEvent(e);
			}
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}
	}

	public void ondoubleTouch(MotionEvent e) {
		// A second double tap returns to fit and stops any high-detail load; otherwise 0.9 grows
		// the page to 1.9 times its size around the tap point.
		if (isZoom) {
			handlerLocal();
			if (iredraw != null) {
				iredraw.cancelLoadHd();
			}
		} else {
			mid.x = (int) e.getX();
			mid.y = (int) e.getY();
			changeRectF(0.9f);
		}
	}

	public void setIRedraw(IRedraw mIRedraw) {
		iredraw = mIRedraw;
	}

	public void setEmptyPage(int number) {
		pageNumber = number;
		isdrawHdBl = false;
		isdrawNormalBl = false;
		isdrawPreviewBl = false;
		invalidate();
	}

	public synchronized void setPage(int number, RectF rectF, PointF sizeF, int w, int h) {
		pageNumber = number;
		if (rectF != null) {
			pageRt = rectF;
			// A null rectF keeps the previous page rect and scale and only updates the device
			// size.
			mSourceScale = Math.min(w / sizeF.x, h / sizeF.y);
		}
		devicewidth = w;
		deviceheight = h;
		handlerLocal();
		Log.w("mg", "pageRt: " + pageRt + "w*h--->" + w + "*" + h);
	}

	public float scale(float a, float b) {
		return a / b;
	}

	public void changeRectF(final float ratio) {
		// ratio here is a growth fraction, so zoomRect's right and bottom are multiplied by 1 +
		// ratio; zoomRect is resized before scrollTo because scrollTo clamps against it.
		zoomRect.right = (int) (zoomRect.right * (1 + ratio));
		zoomRect.bottom = (int) (zoomRect.bottom * (1 + ratio));
		float tempRatio = scale(zoomRect.width(), pageRt.width());
		if (tempRatio > 1.0001f && tempRatio < targetRatio) {
			isdrawHdBl = false;
			// Keeps the content point under mid fixed: it sits at scroll + mid and moves to
			// (scroll + mid) * (1 + r), so the new scroll is scroll*(1+r) + mid*r. With r = 0.9
			// and scroll 0, a tap at 100 gives scroll 90.
			scrollTo((int) (getScrollX() * (1 + ratio) + (int) (mid.x * (ratio))),
					(int) (getScrollY() * (1 + ratio)) + (int) (mid.y * (ratio)));
			// Tiles rendered at the old scale no longer line up and are released.
			recycleLs(hdLists);
		} else {
			// Outside the range, the ratio snaps to 1 or targetRatio and zoomRect is rebuilt from
			// pageRt, so pinching never goes below fit or above 5x.
			tempRatio = Math.max(1, Math.min(targetRatio, tempRatio));
			zoomRect.right = (int) (pageRt.right * tempRatio);
			zoomRect.bottom = (int) (pageRt.bottom * tempRatio);
		}
		this.ratio = tempRatio;
		isZoom = true;
		postInvalidate();
	};

	private void drawBlankRectF(Canvas canvas) {
		if (pageRt != null) {
			tPaint.setColor(Color.BLACK);
			canvas.drawRect(pageRt, mPaint);
			canvas.drawText(pageNumber + 1 + "", pageRt.centerX(), pageRt.centerY(), tPaint);
		}
	}

	private void drawNewPreviewBmp(Canvas canvas) {
		if (previewPb != null && pageRt != null && !pageRt.isEmpty()) {
			if (previewPb.isIslandscape()) {
				// A landscape preview has two halves whose rects are laid out against pageRt only
				// when the bean reports it needs this.
				if (previewPb.getNeedHandler()) {
					previewPb.handlerRectF(pageRt);
				}
				if (previewPb.getLeftBh() != null) {
					canvas.drawBitmap(previewPb.getLeftBh(), null, previewPb.getLeftRectF(), mPaint);
				}
				if (previewPb.getRightBh() != null) {
					canvas.drawBitmap(previewPb.getRightBh(), null, previewPb.getRightRectF(), mPaint);
				}
			} else {
				if (previewPb.getLeftBh() != null) {
					canvas.drawBitmap(previewPb.getLeftBh(), null, pageRt, mPaint);
				}
			}
		}
	}

	private void drawNewNormalBmp(Canvas canvas) {
		if (normalPb != null && zoomRect != null) {
			// The whole normal bitmap is stretched over zoomRect, so it is upscaled when zoomed
			// until the tiles cover it.
			canvas.drawBitmap(normalPb.getBitmap(), null, zoomRect, mPaint);
		}
	}

	private void drawNewHdBmp(Canvas canvas) {
		if (hdLists != null) {
			for (PDFHDPageBean dpb : hdLists) {
				if (dpb.getHdbmp() != null) {
					canvas.drawBitmap(dpb.getHdbmp(), null, dpb.getPageRt(), mPaint);

				}
			}
		}
	}
	
	private void drawNewLinkInfo(Canvas canvas){
		if (mLinks != null) {
			// LINK_COLOR has alpha 0x80, so the links show through as a translucent overlay.
			tPaint.setColor(LINK_COLOR);
			float scale = mSourceScale * ratio;

			for (LinkInfo link : mLinks) {
				canvas.drawRect(link.rect.left * scale, link.rect.top * scale,
						link.rect.right * scale, link.rect.bottom * scale,
						tPaint);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip is in content coordinates, so it matches the visible window at the current
		// scroll.
		canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
		// Preview comes first, then the normal bitmap with optional tiles, and the blank numbered
		// page last.
		if (isdrawPreviewBl) {
			drawNewPreviewBmp(canvas);
		} else if (isdrawNormalBl) {
			drawNewNormalBmp(canvas);
			if (isdrawHdBl) {
				drawNewHdBmp(canvas);
			}
		} else {
			drawBlankRectF(canvas);
		}
		if(isdrawLink){
			drawNewLinkInfo(canvas);
		}
	}

	private void handlerLocal() {
		// Resets to fit: the normal bitmap is shown once it has loaded, and the preview stays only
		// while it has not.
		isdrawNormalBl = !isLoad;
		isdrawPreviewBl = isdrawNormalBl ? false : isdrawPreviewBl;
		isdrawHdBl = false;
		stopScroller();
		isZoom = false;
		tempRect.setEmpty();
		targetRect.setEmpty();
		ratio = 1f;
		// zoomRect is rebuilt from pageRt before scrollTo so clamping uses the fit size.
		getRect(zoomRect, pageRt);
		// Centres the page; with a 1080 px device and a 900 px page, offsetX is 90, and scrolling
		// to -90 draws the page from x=90.
		offsetX = (int) (devicewidth - pageRt.width()) / 2;
		offsetY = (int) (deviceheight - pageRt.height()) / 2;
		scrollTo(-offsetX, -offsetY);
		recycleLs(hdLists);
	}

	private void getRect(Rect r, RectF rt) {
		// Truncates the float edges to whole pixels.
		r.set((int) rt.left, (int) rt.top, (int) rt.right, (int) rt.bottom);
	}

	public synchronized void setPreviewPDFPVBmp(PDFPVPageBean pb) {
		Log.e("mg", "previewPdfBmp.....");
		previewPb = pb;
		// A preview that arrives after the normal bitmap is stored but not shown.
		if (pb != null && isLoad) {
			isdrawPreviewBl = true;
		} else {
			isdrawPreviewBl = false;
		}
		invalidate();
	}

	public synchronized void setNormalPDFBp(PDFBitmapHolder pb) {
		Log.e("mg", "normalPdfBp...");
		normalPb = pb;
		if (pb != null) {
			isdrawNormalBl = true;
			isdrawPreviewBl = false;
			isLoad = false;
		} else {
			isdrawNormalBl = false;
			isLoad = true;
			// Without a normal bitmap, the view falls back to the stored preview, if any.
			setPreviewPDFPVBmp(previewPb);
		}
		invalidate();
	}

	public void setHDPDFViewPage(List<PDFHDPageBean> bp, Rect rt) {
		// Tiles that arrive during a pinch belong to an old scale and are released.
		if (mode == ZOOM) {
			recycleLs(bp);
			targetRect.setEmpty();
		} else {
			// Accepts only the reply to the pending request while still zoomed; once accepted, the
			// tile rect becomes targetRect and nothing is pending.
			if (tempRect.equals(rt) && isZoom) {
				recycleLs(hdLists);
				hdLists = bp;
				targetRect.setEmpty();
				tempRect.setEmpty();
				if (rt != null) {
					targetRect.set(rt);
				}
				if (hdLists != null) {
					isdrawHdBl = true;
				} else {
					isdrawHdBl = false;
				}
				invalidate();
			} else {
				recycleLs(bp);
			}
		}
		// After the gesture is over, re-checks whether the current viewport still needs tiles.
		if (mode == NONE) {
			loadBitmap();
		}
	}

	public void setLinkInfos(LinkInfo[] links) {
		mLinks = links;
		isdrawLink = mLinks != null;
		invalidate();
	}

	public RectF getPageRectF() {
		return pageRt;
	}

	@Override
	public void computeScroll() {
		// Drives the fling started in onTouchEvent, one step per frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		// The gesture detector sees every event before the drag and pinch logic.
		myGD.onTouchEvent(event);
		int limitedScrollSize = 0;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);
			// When the zoomed page is larger than the screen, the fling stays within 0 to the
			// right and bottom limits. After a pinch its velocity is 0, so it only clamps. After a
			// drag, 350 ms are added.
			if (isBeyondHeight() || isBeyondWidth()) {
				if (mode != ZOOM) {
					scroller.fling(getScrollX(), getScrollY(), (int) -velocityTracker.getXVelocity(),
							(int) -velocityTracker.getYVelocity(), 0, getRightLimit(), 0, getBottomLimit());
					limitedScrollSize = 350;
				} else {
					scroller.fling(getScrollX(), getScrollY(), 0, 0, 0, getRightLimit(), 0, getBottomLimit());
				}
				scroller.extendDuration(limitedScrollSize);
			} else if (ratio < 1.1f && mode == ZOOM) {
				handlerLocal();
				if (iredraw != null) {
					iredraw.cancelLoadHd();
				}
			}
			if (isZoom) {
				// Requests tiles unless a request is pending whose rect contains targetRect while
				// tiles are shown.
				if (tempRect.isEmpty() || !isdrawHdBl || !tempRect.contains(targetRect)) {
					loadBitmap();
				}
			}
			mode = NONE;
			velocityTracker.recycle();
			velocityTracker = null;
			postInvalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG && isZoom) {
				int moveX = (int) (lastX - event.getX());
				int moveY = (int) (lastY - event.getY());
				// At the left edge, a mostly horizontal swipe to the right (|dx| more than 10 px
				// over |dy|) goes to the host instead of scrolling; the next branch does the same
				// at the right edge.
				if (!isCanMoveLeft() && Math.abs(moveX) > Math.abs(moveY) + 10 && moveX < 0) {
					iredraw.moveLeft(moveX);
				} else if (!isCanMoveRight() && Math.abs(moveX) > Math.abs(moveY) + 10 && moveX > 0) {
					iredraw.moveRight(moveX);
				} else {
					scrollBy(moveX, moveY);
				}
				lastX = event.getX();
				lastY = event.getY();
			} else {
				if (event.getPointerCount() == 2 && mode == ZOOM) {
					if (isdrawNormalBl) {
						float newZoom = spacing(event);
						Log.e("mg", "newZoom:   " + newZoom / oldZoom);
						// The ratio of finger spacing becomes a growth fraction: spacing 200 to
						// 220 gives 0.1, or 10% larger. oldZoom is updated so each move applies
						// only its own change.
						float scale = (newZoom / oldZoom) - 1.0f;
						changeRectF(scale);
						oldZoom = newZoom;
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Records the pinch centre and starting spacing for the move steps.
			if (event.getPointerCount() == 2) {
				midPoint(mid, event);
				oldZoom = spacing(event);
				mode = ZOOM;
			}
		default:
			break;
		}
		return true;
	}

	public boolean isCanMoveLeft() {
		if (getScrollX() > 0) {
			return true;
		}
		return false;
	}

	public boolean isCanMoveRight() {
		// The right edge is reached once scrollX reaches zoomRect width minus the view width.
		if (getScrollX() < zoomRect.width() - getWidth()) {
			return true;
		}
		return false;
	}

	public void recycleLs(List<PDFHDPageBean> ls) {
		if (ls != null) {
			// Releases each tile through dropHDPageBean; a null list does nothing.
			for (PDFHDPageBean b : ls) {
				b.dropHDPageBean();
				b = null;
			}
		}
		ls = null;
	}

	public Bitmap recycleBitmap(Bitmap b) {
		if (b != null) {
			b.recycle();
		}
		b = null;
		// Returns null so a caller can assign the result to its field.
		return null;
	}

	public boolean isZoom() {
		return isZoom;
	}

	private void stopScroller() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}

	public float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	public void midPoint(Point point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// The sums are cast to int before halving, so the midpoint is rounded down in whole
		// pixels.
		point.set((int) x / 2, (int) y / 2);
	}

	public int getBottomLimit() {
		// Largest scroll that lines the bottom of zoomRect up with the view's bottom; it is
		// negative when the page is shorter than the view.
		return zoomRect.bottom - getHeight();
	}

	public int getRightLimit() {
		return zoomRect.right - getWidth();
	}

	public boolean isBeyondWidth() {
		return (zoomRect.width() - devicewidth) > 0;
	}

	public boolean isBeyondHeight() {
		return (zoomRect.height() - deviceheight) > 0;
	}

	public float getRatio() {
		return ratio;
	}
	
	@Override
	public void scrollTo(int x, int y) {
		// An axis larger than the view is clamped to 0 to its limit, and an axis that fits is
		// centred at half its negative limit. Example: with zoomRect 1900x1200 in a 1080x1920
		// view, x stays within 0 to 820 and y is -360.
		if (isBeyondWidth() && isBeyondHeight()) {
			super.scrollTo(Math.min(Math.max(x, 0), getRightLimit()), Math.min(Math.max(y, 0), getBottomLimit()));
		} else if (isBeyondWidth()) {
			super.scrollTo(Math.min(Math.max(x, 0), getRightLimit()), getBottomLimit() / 2);
		} else if (isBeyondHeight()) {
			super.scrollTo(getRightLimit() / 2, Math.min(Math.max(y, 0), getBottomLimit()));
		} else {
			super.scrollTo(x, y);
		}
	}

	public void loadBitmap() {
		// Nothing to load when the tiles already cover the whole zoomed page.
		if (targetRect.equals(zoomRect)) {
			return;
		}
		// Debounce: each call cancels the pending message, so only the last call within 100 ms
		// runs loadPartBitmap.
		myHandler.removeMessages(0);
		myHandler.sendEmptyMessageDelayed(0, 100);
	}

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			loadPartBitmap();
		}
	};

	public boolean ischeckContainsRect() {
		int x = getScrollX();
		int y = getScrollY();
		if (targetRect.contains(x, y, x + devicewidth, y + deviceheight)) {
			return true;
		}
		return false;
	}

	public void loadPartBitmap() {
		int x, y;
		// Uses the fling's end position, so the area where scrolling stops is requested.
		x = scroller.getFinalX();
		y = scroller.getFinalY();
		if (iredraw != null && (isZoom() || !tempRect.equals(targetRect))) {
			if (!targetRect.contains(x, y, x + devicewidth, y + deviceheight) || hdLists == null) {
				// A zoomed page narrower than the device is requested whole.
				if (zoomRect.width() < devicewidth) {
					tempRect.set(0, 0, zoomRect.right, zoomRect.bottom);
					iredraw.loadraw(tempRect, zoomRect.width(), zoomRect.height(), pageNumber);
				} else {
					int w = devicewidth;
					int h = deviceheight;
					// Both offsets are 0 because w and h equal the device size; the region is one
					// screen, clamped to zoomRect. Example: final scroll (820,500), device
					// 1080x1920 and zoomRect to 1900x2280 give (820,500,1900,2280).
					int xoffset = (w - devicewidth) / 2;
					int yoffset = (h - deviceheight) / 2;
					x = (x - xoffset < 0) ? 0 : x - xoffset;
					y = (y - yoffset < 0) ? 0 : y - yoffset;
					w = x + w;
					h = y + h;
					w = w > zoomRect.right ? zoomRect.right : w;
					h = h > zoomRect.bottom ? zoomRect.bottom : h;
					// tempRect records the request so setHDPDFViewPage can match the reply.
					tempRect.set(x, y, w, h);
					iredraw.loadraw(tempRect, zoomRect.width(), zoomRect.height(), pageNumber);
				}
			}
		}
	}

	public static interface IRedraw {
		/**
		 * Asks for region rc of the page rendered at zoomW x zoomH; the tiles are kept only if
		 * setHDPDFViewPage receives them with an equal rect.
		 */
		public void loadraw(Rect rc, int zoomW, int zoomH, int pageNumb);

		public void showOrhideView();

		public void moveLeft(int moveX);

		public void moveRight(int moveX);

		public void cancelLoadHd();

		public void openLinkInfo(LinkInfo link);
	}

	@Override
	protected void onDetachedFromWindow() {
		onDestroy();
		super.onDetachedFromWindow();
	}

	private void onDestroy() {
		// A queued HD load would run on the fields cleared here.
		myHandler.removeMessages(0);
		if (velocityTracker != null) {
			velocityTracker.recycle();
		}
		// After this, methods that use these fields must not run, because they are null.
		scroller = null;
		myGD = null;
		pageRt = null;
		zoomRect = null;
		targetRect = null;
		tempRect = null;
		mid = null;
		mPaint = null;
		iredraw = null;
		velocityTracker = null;
		System.gc();
	}

	public boolean isLoad() {
		return isLoad;
	}

	public void setLastX(MotionEvent event) {
		lastX = event.getX();
		lastY = event.getY();
	}
	
	public PDFBitmapHolder getNormalPDFBitmapHolder(){
		return normalPb;
	}

	/**
	 * Returns to the state before loading: the preview is pending, and the HD tiles, pending
	 * request and links are dropped.
	 */
	public void clearData(boolean recycle) {
		if (previewPb != null) {
			previewPb.dropPVPageBean();
		}
		isLoad = true;
		isdrawPreviewBl = true;
		isdrawNormalBl = false;
		previewPb = null;
		recycleLs(hdLists);
		tempRect.setEmpty();
		isdrawLink = false;
		mLinks = null;
		// Also drops the normal bitmap and empties the page rects so the next page starts from
		// nothing.
		if(recycle){
			if (normalPb != null) {
				normalPb.dropBitmap();
			}
			isdrawNormalBl = false;
			isdrawPreviewBl = false;
			pageRt.setEmpty();
			zoomRect.setEmpty();
			normalPb = null;
			scrollTo(0, 0);
		}
		System.gc();
	}
	
	public void recycleHdData(){
		// Clearing both rects means the next loadPartBitmap asks for tiles again.
		recycleLs(hdLists);
		targetRect.setEmpty();
		tempRect.setEmpty();
		System.gc();
	}
	
	public void cancelTempRect(){
		// Without a pending request, a late reply with a non-empty rect is rejected by
		// setHDPDFViewPage.
		tempRect.setEmpty();
	}
}
