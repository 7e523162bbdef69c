/*
 * Shows one PDF page that can be pinched up to five times its fitted size and dragged or flung
 * while zoomed. onDraw picks a layer by flags: a preview stretched over the page rect, else the
 * full-page bitmap stretched over zoomRect with optional HD tiles on top, else a numbered blank
 * page. When a gesture ends, loadBitmap debounces a request that loadPartBitmap turns into a
 * window on the zoomed page. That window is reported to the IRedraw host and rendered in tiles
 * through MuPDFCore on an AsyncTask. tempRect marks the pending request and targetRect the area
 * the shown tiles cover.
 */
package com.bratevel.view.online.mupdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.common.log.Log;
import com.bratevel.handler.mupdf.PDFBitmapHolder;
import com.bratevel.handler.mupdf.PDFHDPageBean;

import java.util.ArrayList;
import java.util.List;

public class PDFOnlineReaderView extends View {
	private final int NONE = 16;
	private final int DRAG = 17;
	private final int ZOOM = 18;

	/**
	 * Set to DRAG on first touch, ZOOM when a second finger lands and NONE on release; lifting one
	 * finger of a pinch does not change it, so the remaining finger does not drag until all
	 * fingers are up.
	 */
	private int mode = NONE;
	public GestureDetector myGD;
	public float lastX, lastY;// 手触摸的最后一点的坐标
	/**
	 * Centering offsets computed in handlerLocal; the page is placed by scrolling to their
	 * negatives.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private Scroller scroller;
	private VelocityTracker velocityTracker;

	private int devicewidth;
	private int deviceheight;
	private RectF pageRt;//页面Rect
	/**
	 * Starts as pageRt truncated to ints; pinches scale its right and bottom, and scroll limits,
	 * edge checks and the HD render size all come from it.
	 */
	private Rect zoomRect;//缩放后Rect
	/**
	 * Area of the zoomed page covered by the HD tiles now held; empty when none.
	 */
	private Rect targetRect;//缩放后跟和hd对应的Rect
	/**
	 * Pending HD request; empty when none is outstanding, and a finished render is kept only if
	 * its rect equals this.
	 */
	private Rect tempRect;//当前请求的hd的缩放后rect
	private boolean isZoom = false;//是否缩放
	/**
	 * Finger distance at the previous pinch event, so each move applies only the change since
	 * then.
	 */
	private float oldZoom;
	/**
	 * Midpoint of the two fingers when the pinch began; zoom scrolling keeps the content under it
	 * in place.
	 */
	private Point mid;
	/**
	 * Zoomed width over page width; 1 when fitted.
	 */
	private float ratio = 1;
	private Paint mPaint;
	private static final float scaleVelocity = 0.25f;
	private float targetRatio = 5;//最大倍数
	private int pageNumber;
	private Paint tPaint;
	/**
	 * onDraw checks preview first, then normal, so the preview hides the other layers; HD tiles
	 * are drawn only on top of the normal bitmap.
	 */
	private boolean isdrawPreviewBl = true;
	private boolean isdrawNormalBl = false;
	private boolean isdrawHdBl = false;
	private PDFBitmapHolder previewPb;
	private PDFBitmapHolder normalPb;
	private List<PDFHDPageBean> hdLists;
	
	public MuPDFCore mCore;
	/**
	 * Only the latest task of each kind is kept; starting a new one cancels the previous.
	 */
	private AsyncTask<Void, Void, PDFBitmapHolder> mDrawEntire;
	private AsyncTask<Void, Void, List<PDFHDPageBean>> mDrawHdEntire;

	public PDFOnlineReaderView(Context context) {
		super(context);
		initComponent();
	}

	/**
	 * Allocates the rects reused for the view's lifetime; onDestroy nulls them later.
	 */
	private void initComponent() {
		myGD = new GestureDetector(getContext(), new MyGestureDetector());
		scroller = new Scroller(getContext());
		pageRt = new RectF();
		zoomRect=new Rect();
		targetRect=new Rect();
		tempRect=new Rect();
		mid=new Point();
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		tPaint = new Paint();
		tPaint.setTextSize(60);
	}
	
	public void setMuPDFCore(MuPDFCore mCore) {
		this.mCore = mCore;
	}
	
	/**
	 * cancel(true) may interrupt the render thread; the task's onCancelled then recycles any
	 * bitmap it produced.
	 */
	public void cancelNormalTask() {
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}
	}
	
	public void cancelLoadHd() {
		if (mDrawHdEntire != null) {
			mDrawHdEntire.cancel(true);
			mDrawHdEntire = null;
		}
	}
	
	/**
	 * Renders the page at pageRt's size off the main thread and installs it as the normal layer;
	 * nothing starts while the page rect is empty, as before setPage or after clearData(true).
	 */
	public void startLoadTask() {
		cancelNormalTask();
		if (getPageRectF().isEmpty()) {
			return;
		}
			mDrawEntire = new AsyncTask<Void,Void,PDFBitmapHolder>() {
			@Override
			protected PDFBitmapHolder doInBackground(Void... voids) {
				return drawPage(0, getPageRectF());
			}

			@Override
			protected void onPostExecute(PDFBitmapHolder bm) {
				if (isCancelled()) {
					bm.recycleBitmap();
					bm=null;
					return;
				}
				setNormalPDFBp(bm);
			}

			@Override
			protected void onCancelled(PDFBitmapHolder bm) {
				// A cancelled task ends here, not in onPostExecute.
				if (bm!=null) {
					bm.recycleBitmap();
				}
			}
		};
		mDrawEntire.execute();
	}
	
	/**
	 * Delegates to MuPDFCore, so setMuPDFCore must be called first; patch coordinates are in the
	 * sizeX by sizeY space of the scaled page.
	 */
	protected Bitmap drawPage(int pageNumber, int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
		return mCore.drawPage(pageNumber, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
	}
	
	protected PDFBitmapHolder drawPage(int pageNumber,RectF sizeRectF) {
		// Float sizes are truncated, so a 720.6 by 1018.9 rect renders a 720 by 1018 bitmap
		// covering the whole page.
		Bitmap bmp=drawPage(pageNumber, (int)sizeRectF.width(), (int)sizeRectF.height(), 0, 0, (int)sizeRectF.width(), (int)sizeRectF.height());
		PDFBitmapHolder ph=new PDFBitmapHolder();
		ph.setBitmap(bmp);
		return ph;
	}
	
	/**
	 * Renders the requested window of the page scaled to zw by zh, as two tiles, and hands them to
	 * setHDPDFViewPage.
	 */
	public void startLoadHdTask(final int page,final Rect size,final int zw,final int zh) {
		cancelLoadHd();
		mDrawHdEntire = new AsyncTask<Void,Void,List<PDFHDPageBean>>() {
			// Private copy, distinct from the view's tempRect that callers pass in as size.
			private Rect tempRect=new Rect();
			@Override
			protected List<PDFHDPageBean> doInBackground(Void... voids) {
				// With num 2, getRect makes one column of two rows: a window 0,0,1080,1920 becomes
				// 0,0,1080,960 and 0,960,1080,1920.
				Rect[] rct=getRect(tempRect, 2);
				List<PDFHDPageBean> hdLists=new ArrayList<PDFHDPageBean>();
				for (int i = 0; i < rct.length; i++) {
					// A cancel between tiles stops rendering, leaving a partial list that
					// onCancelled recycles.
					if (isCancelled()) {
						break;
					}
					Bitmap bm=drawPage(page, zw, zh, rct[i].left, rct[i].top, rct[i].width(), rct[i].height());
					PDFHDPageBean pb=new PDFHDPageBean();
					PDFBitmapHolder hdbmp=new PDFBitmapHolder();
					hdbmp.setBitmap(bm);
					pb.setPageRt(rct[i]);
					pb.setHdbmp(hdbmp);
					hdLists.add(pb);
				}
				return hdLists;
			}
			@Override
			protected void onPreExecute() {
				// The request is copied here, on the main thread, which may change size later.
				tempRect.set(size);
			}
			@Override
			protected void onPostExecute(List<PDFHDPageBean> hdLists) {
				if (isCancelled()&&tempRect.equals(size)) {
					recycleLs(hdLists);
					cancelTempRect();
					return;
				}
				// The copy is passed so setHDPDFViewPage can compare it with the view's current
				// request and drop stale results.
				setHDPDFViewPage(hdLists, tempRect);
			}
			@Override
			protected void onCancelled(List<PDFHDPageBean> hdLists) {
				// A cancelled task ends here, not in onPostExecute.
				recycleLs(hdLists);
			}
		};
		mDrawHdEntire.execute();
	}
	
	
	/**
	 * Callbacks to the host: loadraw reports each HD request, showOrhideView a single tap,
	 * moveLeft and moveRight a horizontal drag at a page edge, cancelLoadHd a zoom snapped back to
	 * fitted.
	 */
	public interface IRedraw {
		public void loadraw(Rect size,int zw,int zh,int page);
		public void showOrhideView();
		public void moveLeft(int moveX);
		public void moveRight(int moveX);
		public void cancelLoadHd();
	}

	/**
	 * Must be set before a zoomed drag reaches an edge, since moveLeft and moveRight are called on
	 * it without a null check; loadPartBitmap requests nothing while it is null.
	 */
	private IRedraw iredraw;
	/**
	 * 
	 * @Description: 手势监听
	 */
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (iredraw!=null) {
				iredraw.showOrhideView();
			}
			return true;
		}
	}

	public void setIRedraw(IRedraw iredraw) {
		this.iredraw = iredraw;
	}

	public void setPage(int page, RectF sizeRectF,int w,int h) {
		// Reapplying normalPb refreshes the draw flags; the device size is stored before
		// handlerLocal because its centering offsets use it. A null sizeRectF keeps the previous
		// page rect.
		pageNumber = page;
		if (sizeRectF!=null) {
			pageRt = sizeRectF;
		}
		setNormalPDFBp(normalPb);
		devicewidth = w;
		deviceheight = h;
		handlerLocal();
	}
	
	public float scale(float newSize,float oldSize){
		// Zoomed width over page width gives the zoom factor.
		return newSize/oldSize;
	}
	
	/**
	 * 
	 * @Description: 按缩放变化量调整缩放后Rect
	 * @param ratio
	 */
	public void changeRectF(float ratio){
		// ratio is the relative change, 0.1 for a pinch 10% wider; only right and bottom grow, so
		// the rect stays anchored at its top-left.
		zoomRect.right=(int) (zoomRect.right*(1+ratio));
		zoomRect.bottom=(int) (zoomRect.bottom*(1+ratio));
		float tempRatio= scale(zoomRect.width(), pageRt.width());
		// Between 1.05 and 5 the pinch applies as is; outside, the zoom is clamped to 1..5 and
		// rebuilt from pageRt, so a 5.2 result becomes 5 and a page 1000 wide gets right 5000.
		if (tempRatio>1.05f&&tempRatio<targetRatio) {
			isdrawHdBl=false;
			//以手势中心点为基准重新计算偏移量
			scrollTo((int)(getScrollX()*(1+ratio)+(int)(mid.x*ratio)), (int)(getScrollY()*(1+ratio))+(int)(mid.y*ratio));
			// Old tiles no longer match the new size; recycleLs drops their bitmaps, and with
			// isdrawHdBl false they are not drawn.
			recycleLs(hdLists);
		}else{
			// Also reached between 1 and 1.05, where the ratio survives the clamp but no scroll
			// adjustment is made.
			tempRatio=Math.max(1, Math.min(targetRatio, tempRatio));
			zoomRect.right=(int)(pageRt.right*tempRatio);
			zoomRect.bottom=(int)(pageRt.bottom*tempRatio);
		}
		this.ratio=tempRatio;
		// Stays true even when clamped to 1; only handlerLocal clears it.
		isZoom=true;
		postInvalidate();
	}
	
	private void drawBlankRectF(Canvas canvas){
		// Placeholder with no bitmap: white page rect with the 1-based page number.
		if(pageRt !=null){
			tPaint.setColor(Color.BLACK);
			canvas.drawRect(pageRt, mPaint);
			canvas.drawText((pageNumber+1)+"", pageRt.centerX(), pageRt.centerY(), tPaint);
		}
	}
	
	private void drawNewPreviewBmp(Canvas canvas){
		// The preview is stretched over the fitted page rect and does not follow zoom.
		if(previewPb !=null&& pageRt !=null&&!pageRt.isEmpty()){
			canvas.drawBitmap(previewPb.getBitmap(), null,pageRt, mPaint);
		}
	}
	
	private void drawNewNormalBmp(Canvas canvas){
		// The full-page bitmap is stretched over zoomRect, so it looks coarse when zoomed until HD
		// tiles cover it.
		if(normalPb !=null&&zoomRect!=null){
			canvas.drawBitmap(normalPb.getBitmap(), null,zoomRect, mPaint);
		}
	}
	
	private void drawNewHdBmp(Canvas canvas){
		// Each tile is drawn at its own rect in zoomed-page coordinates, the space zoomRect and
		// the scroll use.
		if (hdLists!=null) {
			for (PDFHDPageBean bean : hdLists) {
				if(bean.getHdbmp()!=null){
					canvas.drawBitmap(bean.getHdbmp(), null,bean.getPageRt(), mPaint);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The canvas is already shifted by the scroll, so this clips to the visible window in
		// content coordinates.
		canvas.clipRect(getScrollX(), getScrollY(), getScrollX()+getWidth(), getScrollY()+getHeight());
		if (isdrawPreviewBl) {
			drawNewPreviewBmp(canvas);
		}else if (isdrawNormalBl) {
			drawNewNormalBmp(canvas);
			if (isdrawHdBl) {
				drawNewHdBmp(canvas);
			}
		}else {
			drawBlankRectF(canvas);
		}
	}
	
	private void handlerLocal(){
		// Returns to the fitted state; zoomRect is reset before scrolling because scrollTo clamps
		// against it. With a 1080-wide device and a 1000-wide page, offsetX is 40 and scrolling to
		// -40 centres the page.
		isdrawNormalBl=normalPb!=null;
		// The preview flag is kept only when no normal bitmap exists.
		isdrawPreviewBl=isdrawNormalBl?false:isdrawPreviewBl;
		isdrawHdBl=false;
		stopScroller();
		isZoom=false;
		// Forgets the pending request and the shown HD coverage, so results in flight are dropped
		// by setHDPDFViewPage.
		tempRect.setEmpty();
		targetRect.setEmpty();
		ratio=1f;
		getRect(zoomRect,pageRt);
		offsetX=(int) (devicewidth - pageRt.width()) / 2;
		offsetY=(int) (deviceheight - pageRt.height()) / 2;
		scrollTo(-offsetX, -offsetY);
		recycleLs(hdLists);
	}
	
	private void getRect(Rect zoomRect,RectF pageRt){
		// Truncates each float edge toward zero.
		zoomRect.set((int)pageRt.left,(int) pageRt.top, (int)pageRt.right, (int)pageRt.bottom);
	}
	
	public void setPreviewPDFBp(PDFBitmapHolder previewPb) {
		// The preview is drawn only while no normal bitmap is set.
		this.previewPb = previewPb;
		if (previewPb!=null&&normalPb==null) {
			isdrawPreviewBl = true;
		}else{
			isdrawPreviewBl = false;
		}
		invalidate();
        Log.w("mg","phd\uff1a "+previewPb);
	}
	
	public void setNormalPDFBp(PDFBitmapHolder normalPb) {
		this.normalPb = normalPb;
		// A null holder falls back to the preview layer through setPreviewPDFBp.
		if (normalPb!=null) {
			isdrawNormalBl = true;
			isdrawPreviewBl=false;
		}else{
			isdrawNormalBl=false;
			setPreviewPDFBp(previewPb);
		}
		invalidate();
	}
	public void setHDPDFViewPage(List<PDFHDPageBean> newHdLists,Rect size) {
		// Tiles are kept only if size equals the pending request and the view is still zoomed;
		// otherwise they are recycled at once. Accepting makes size the covered area and clears
		// the pending mark; loadBitmap then schedules another check unless the tiles already cover
		// the whole zoomed page.
		if (tempRect.equals(size)&&isZoom) {
			recycleLs(this.hdLists);
			this.hdLists = newHdLists;
			targetRect.setEmpty();
			tempRect.setEmpty();
			if (size!=null) {
				targetRect.set(size);
			}
			if (this.hdLists!=null) {
				isdrawHdBl = true;
			}else{
				isdrawHdBl = false;
			}
			invalidate();
		}else{
			recycleLs(newHdLists);
		}
		loadBitmap();
		
	}
	
	public RectF getPageRectF() {
		return pageRt;
	}
	
	public void computeScroll() {
		// Each fling step goes through the clamping scrollTo and asks for another frame until the
		// scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@SuppressLint("FloatMath")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the velocity tracker and gesture detector before the switch;
		// returning true keeps the view receiving the whole gesture.
		int action = event.getAction();
		if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();// 速度检测器
        }
		velocityTracker.addMovement(event);
		myGD.onTouchEvent(event);
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts a pinch; a third is ignored.
			if (event.getPointerCount() == 2) {
				midPoint(mid,event);
				oldZoom=spacing(event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);// 1000
			// px/s为速度单位
			if (!isBeyondHeight()&&!isBeyondWidth()) {
				if (ratio<1.1f&&mode==ZOOM) {
					handlerLocal();
					if (iredraw!=null) {
						iredraw.cancelLoadHd();
					}
				}
			}else{
				scroller.fling(getScrollX(), getScrollY(),
						(int) (-velocityTracker.getXVelocity()),
						(int) (-velocityTracker.getYVelocity()), 0,
						getRightLimit(), 0, getBottomLimit());
	            scroller.extendDuration(300);// 滑动速度模拟
			}
			if (isZoom) {//只需要对缩放的进行预测
				if (tempRect.isEmpty()//没有绘制和没有发送启动绘制命令都要启动绘制
						||(!isdrawHdBl)//有时hd图像请求失败也会出现这种情况
						||!tempRect.contains(targetRect))//可能会有一次校正，但是校正了来就一直不校正的情况
				{
					loadBitmap();
				}
			}
			mode = NONE;
			// The tracker is recycled on each release and obtained again on the next event.
			velocityTracker.recycle();
			velocityTracker=null;
			postInvalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG&&isZoom) {
				// Positive when the finger moves left, which scrolls toward larger x.
				int moveX=(int) (lastX - event.getX());
				int moveY=(int) (lastY - event.getY());
				// At the left edge a drag to the right that is horizontal by more than 10 px over
				// vertical goes to the host instead of scrolling; the right edge mirrors this.
				if (!isCanMoveLeft()&&Math.abs(moveX)>Math.abs(moveY)+10&&moveX<0) {
					iredraw.moveLeft(moveX);
				} else if(!isCanMoveRight()&&Math.abs(moveX)>Math.abs(moveY)+10&&moveX>0){
					iredraw.moveRight(moveX);
				}else{
					// Clamped by the scrollTo override; an unzoomed drag never reaches here.
					scrollBy(moveX, moveY);
				}
				lastX = event.getX();
				lastY = event.getY();
			} else if (event.getPointerCount() == 2) {
				/** 缩放和扩大 */
				if (mode == ZOOM&&isdrawNormalBl) {
					float newZoom = spacing(event);
					Log.e("mg", "newZoom:   "+(newZoom / oldZoom));
					/** 放大的倍数的依据是以 newZoom/oldZoom 为变化的 */
					float scale = (newZoom / oldZoom)-1;
					changeRectF(scale);
					oldZoom = newZoom;
				}
			}
			break;
		}
		return true;
	}
	
	public boolean isCanMoveLeft(){
		// True while scrolled right of the left edge.
		if (getScrollX()>0) {
			return true;
		}
		return false;
	}
	
	public boolean isCanMoveRight(){
		// Uses the view's width, while isBeyondWidth uses the device width.
		if (getScrollX()<(zoomRect.width()-getWidth())) {
			return true;
		}
		return false;
	}
	
	public void recycleLs(List<PDFHDPageBean> hdLists){
		// Drops each bean's bitmap; the list keeps its beans and the caller's reference is
		// unchanged, since nulling the parameter and loop variable affects only locals.
		if (hdLists!=null) {
			for (PDFHDPageBean bean : hdLists) {
				bean.dropHDPageBean();
				bean=null;
			}
		}
		hdLists=null;
	}
	
	public Bitmap recycleBitmap(Bitmap bitmap){
		// Always returns null so callers can write b = recycleBitmap(b).
		if (bitmap!=null) {
			bitmap.recycle();
		}
		bitmap=null;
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

	@SuppressLint("FloatMath")  
    /** 触碰两点间距离 */  
    private float spacing(MotionEvent event) {  
       // Distance between the first two pointers.
       float x = event.getX(0) - event.getX(1);  
       float y = event.getY(0) - event.getY(1);  
       return FloatMath.sqrt(x * x + y* y);  
    } 
	
	/** 取手势中心点 */  
    private void midPoint(Point point,MotionEvent event) {  
      // The sum is cast, then halved by int division: x 100 and 301 give 200.
      float x = event.getX(0) + event.getX(1);  
      float y = event.getY(0) + event.getY(1); 
      point.set((int)x/2, (int)y/2);
    }

	public int getBottomLimit() {
		// Largest scroll keeping the content's bottom in view; negative when the content is
		// shorter, as 1800 in a 1920 view gives -120.
		return zoomRect.bottom - getHeight();
	}

	public int getRightLimit() {
		return zoomRect.right - getWidth();
	}

	public boolean isBeyondWidth() {
		// Measured against the device width given to setPage, not the view's width.
		return (zoomRect.width() - devicewidth > 0) ? true : false;
	}

	public boolean isBeyondHeight() {
		return (zoomRect.height() - deviceheight > 0) ? true : false;
	}

	public float getRatio() {
		return ratio;
	}

	@Override
	public void scrollTo(int x, int y) {
		// An axis where content exceeds the device is clamped to 0..limit; an axis that fits is
		// centred at limit/2, so -120 gives -60. Only when both fit does the requested position
		// pass through, which lets handlerLocal centre with negative offsets.
		if (isBeyondWidth() && isBeyondHeight()) {
			super.scrollTo(Math
					.min(Math.max(x, 0), getRightLimit()), Math.min(Math
					.max(y, 0), getBottomLimit()));
		} else if (isBeyondWidth()) {
			super.scrollTo(Math
					.min(Math.max(x, 0), getRightLimit()), getBottomLimit()/2);
		} else if (isBeyondHeight()) {
			super.scrollTo(getRightLimit()/2,  Math.min(Math
					.max(y, 0), getBottomLimit()));
		}else{
			super.scrollTo(x, y);
		}
	}

	public void loadBitmap(){
		// Debounce: each call drops the queued message and reposts it 100 ms ahead, so a burst of
		// calls yields one loadPartBitmap. Nothing is queued when the tiles already cover the
		// whole zoomed page.
		if (targetRect.equals(zoomRect)) {
			return;
		}
		myHandler.removeMessages(0);
		myHandler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * Built with the looper of the thread constructing the view, so loadPartBitmap runs there.
	 */
	public Handler myHandler=new Handler(){
		public void handleMessage(Message msg) {
			loadPartBitmap();
		};
	};

	public boolean ischeckContainsRect() {
		// True when the device-sized window at the current scroll lies inside the HD-covered area.
		int left=getScrollX();
		int top=getScrollY();
		if (targetRect.contains(left, top, left+devicewidth, top+deviceheight)) {
			return true;
		}
		return false;
	}
	
	public void loadPartBitmap(){
		// Uses the scroller's final position, where a fling stops, so tiles are asked for where
		// the view comes to rest.
		int left=scroller.getFinalX();
		int top=scroller.getFinalY();
		if (iredraw!=null&&(isZoom()||!tempRect.equals(targetRect))) {
			Log.e("mg","left:  "+left+"   top:"+top);
			Log.e("mg","targetRect:  "+targetRect);
			// A request is made only if that window is not already covered or no tiles are held.
			if (!targetRect.contains(left, top, left+devicewidth, top+deviceheight)||hdLists==null) {
				// Zoomed page narrower than the device: the whole zoomed page is requested.
				if (zoomRect.width()<devicewidth) {
					tempRect.set(0, 0, zoomRect.right, zoomRect.bottom);
					iredraw.loadraw(tempRect, zoomRect.width(), zoomRect.height(), pageNumber);
				}else{
					// width and height equal the device size, so both offsets are zero and the
					// window starts at the scroll position clamped at 0, clipped to zoomRect. With
					// zoomRect 0,0,3000,4000, a 1080 by 1920 device and final scroll 2500,100, the
					// request is 2500,100,3000,2020.
					int width=devicewidth;
					int height=deviceheight;
					int offsetX=(width-devicewidth)/2;
					int offsetY=(height-deviceheight)/2;
					left=(left-offsetX)<0?0:(left-offsetX);
					top=(top-offsetY)<0?0:(top-offsetY);
					int right=left+width;
					int bottom=top+height;
					right=(right>zoomRect.right)?zoomRect.right:right;
					bottom=(bottom>zoomRect.bottom)?zoomRect.bottom:bottom;
					tempRect.set(left, top, right, bottom);
					iredraw.loadraw(tempRect, zoomRect.width(), zoomRect.height(), pageNumber);
				}
				// tempRect now marks the pending request; a window with no area starts no render.
				if (tempRect.width()>0&&tempRect.height()>0) {
					startLoadHdTask(0, tempRect, zoomRect.width(), zoomRect.height());
				}
			}
		}
	}
	
	/**
	 * 
	 * @Description: 配置View被移除
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling first sends running tasks to onCancelled, which only recycles, rather than
		// onPostExecute, which would use the rects onDestroy nulls.
		cancelNormalTask();
		cancelLoadHd();
		onDestroy();
	}
	
	private void onDestroy() {
		// A queued HD load would run on the fields cleared here.
		myHandler.removeMessages(0);
		if (velocityTracker!=null) {
			velocityTracker.recycle();
		}
		// Afterwards scrollTo, touch handling and clearData would throw on these null fields.
		scroller=null;
		myGD=null;
		pageRt=null;
		zoomRect=null;
		targetRect=null;
		tempRect=null;
		mid=null;
		mPaint=null;
		iredraw=null;
		velocityTracker=null;
		System.gc();
		System.gc();
		System.gc();
	}
	
	public boolean isEmp() {
		// True when the full-page bitmap is the drawn layer.
		return isdrawNormalBl;
	}
	
	public void setLastX(MotionEvent event) {
		// Resets the drag anchor so the next MOVE measures from this event.
		this.lastX = event.getX();
		this.lastY = event.getY();
	}

	public void clearData(boolean recycle) {
		// Recycles every bitmap held and drops the pending request; with recycle true it also
		// blanks the page rect and zoom, so startLoadTask does nothing until setPage supplies a
		// new rect.
		if (previewPb!=null) {
			previewPb.recycleBitmap();
		}
		if (normalPb!=null) {
			normalPb.recycleBitmap();
		}
		normalPb=null;
		previewPb = null;
		recycleLs(hdLists);
		tempRect.setEmpty();
		if (recycle) {
			isdrawNormalBl=false;
			isdrawPreviewBl=false;
			pageRt.setEmpty();
			zoomRect.setEmpty();
			scrollTo(0, 0);
		}
	}
	
	public void recycleHdData(){
		// Drops tiles and both rects, so the next loadPartBitmap sees no coverage and requests
		// again.
		recycleLs(hdLists);
		targetRect.setEmpty();
		tempRect.setEmpty();
	}
	
	public void cancelTempRect(){
		// Clears the pending mark, so a render still in flight fails the match in setHDPDFViewPage
		// and is recycled.
		tempRect.setEmpty();
	}
	
	public Rect[] getRect(Rect size,int num){
		// Splits size into floor(sqrt(num)) columns and num/columns rows, filled column by column
		// at index rows*i+j; num 8 gives 2 columns of 4. For odd num the array holds only nulls,
		// and num 0 gives an empty array.
		Rect[] arr=new Rect[num];
		if (num%2==0&&num>0) {
			int w=(int) Math.sqrt(num);
			int h=num/w;
			int left=size.left;
			int top=size.top;
			int width=(size.right-size.left)/w;
			int height=(size.bottom-size.top)/h;
			for (int i = 0; i < w; i++) {
				for (int j = 0; j <h; j++) {
					arr[h*i+ j]=new Rect((i*width+left), j*height+top, (i+1)*width+left, (j+1)*height+top);
				}
			}
			return arr;
		}
		return arr;
	}

}
