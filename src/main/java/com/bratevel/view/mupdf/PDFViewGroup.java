/*
 * Shows a PDF one page at a time as a horizontally scrolled strip, using three PDFReaderView
 * children assigned to pages by page index modulo three and laid out at page times view width.
 * Touch gestures drag the strip, and a fast, long enough fling turns the page. While a page is
 * zoomed, events go to the page view, steered by the moveLeft/moveRight callbacks it sends back
 * through IRedraw. Page sizes and previews come from LoadPageSize and LoadPreviewBmp, full renders
 * run in a cancellable AsyncTask after a 250 ms debounce, and zoomed tiles and links run in their
 * own tasks. setMuPDFCore must be called before openPage, and the core is released only after
 * detach once neither render task is running.
 */
package com.bratevel.view.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.artifex.mupdfdemo.LinkInfo;
import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.common.log.Log;
import com.bratevel.handler.mupdf.ILoadPageSize;
import com.bratevel.handler.mupdf.LoadPageSize;
import com.bratevel.handler.mupdf.LoadPreviewBmp;
import com.bratevel.handler.mupdf.PDFBitmapHolder;
import com.bratevel.handler.mupdf.PDFHDPageBean;
import com.bratevel.handler.mupdf.PDFPVPageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the UI hooks declared abstract near the end, and the page views call back into
 * this class through IRedraw.
 */
public abstract class PDFViewGroup extends ViewGroup implements
		PDFReaderView.IRedraw {

	/**
	 * Fling threshold in pixels per second, since ACTION_UP computes velocity over 1000 ms.
	 */
	private final int SNAP_VELOCITY = 100;
	private int lastX;
	/** 默认在第一页显示 */
	private int mCurScreen = 0;
	private int total = 1;
	/**
	 * Holds the three page views under keys 0, 1 and 2; getView picks one by page modulo three.
	 */
	private SparseArray<View> mapView = new SparseArray<View>(3);
	private MuPDFCore core;
	private LoadPageSize lpage;
	private LoadPreviewBmp lbmp;
	/**
	 * Page of the latest debounced load, kept as the same Integer object that was put into the
	 * message.
	 */
	private Integer oldPage = 0;

	/**
	 * Must run before openPage, which reads the page count from core and clears lpage and lbmp.
	 */
	public void setMuPDFCore(MuPDFCore core, LoadPreviewBmp lbmp) {
		this.core = core;
		this.lbmp = lbmp;
		lpage = new LoadPageSize(core, new ILoadPageSize() {
			@Override
			public void notificationLoadComplete(int position, PointF pointf) {
				// Results for pages more than one away from the current page are dropped, since
				// their view now serves another page.
				if (checkValidate(position)) {
					RectF rf = getPageRectF(pointf);
					((PDFReaderView) (getView(position))).setPage(position,
							rf, pointf, getWidth(), getHeight());
					setPreviewBmpToView(position);
					Log.e("mg", "--->key..." + position + "  " + isFirst);
					// On a fresh open, the current page is rendered as soon as its size arrives,
					// because the earlier request found an empty rect. startLoadTask clears
					// isFirst.
					if (isFirst && position == getMCurScreen()) {
						loadNormalBitmapNow(position);
					}
					hideEmpty();
				}
			}

		});
	}

	public void notificationLoadComplete(int position, PDFPVPageBean bh) {
		if (checkValidate(position))
			((PDFReaderView) (getView(position))).setPreviewPDFPVBmp(bh);
	}

	/**
	 * True for the current page or a direct neighbour: with current page 5, pages 4 to 6 pass, 3
	 * and 7 do not. Page 8 would share a view with page 5.
	 */
	private boolean checkValidate(int position) {
		int i = mCurScreen - position;
		if (Math.abs(i) < 2) {
			return true;
		}
		return false;
	}

	private boolean checkPageOk(int mCurScreen) {
		if (mCurScreen <= -1)
			return false;
		if (mCurScreen >= total)
			return false;
		return true;
	}

	public PDFViewGroup(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The three page views are created only here, then relaid out and cleared as pages change.
	 */
	private void init(Context context) {
		mScroller = new Scroller(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		PDFReaderView view = new PDFReaderView(context);
		PDFReaderView view1 = new PDFReaderView(context);
		PDFReaderView view2 = new PDFReaderView(context);
		addView(view, params);
		addView(view1, params);
		addView(view2, params);
		mapView.put(0, view);
		mapView.put(1, view1);
		mapView.put(2, view2);

		view.setIRedraw(this);
		view1.setIRedraw(this);
		view2.setIRedraw(this);
	}

	/**
	 * Resets to a page: both render tasks are cancelled before the views and caches are cleared,
	 * then layout is requested and the page and its neighbours are loaded. isFirst lets the size
	 * callback start the current render once the size arrives.
	 */
	public void openPage(int mCurScreen) {
		isFirst = true;
		this.mCurScreen = mCurScreen;
		total = core.countPages();
		cancelLoadNormal();
		cancelLoadHd();
		clearAllViewData();
		requestLayout();
		loadPage();
	}

	public void clearAllViewData() {
		lpage.clearData(false);
		lbmp.clearData(false);
		clearData(mCurScreen, true);
		clearData(mCurScreen - 1, true);
		clearData(mCurScreen + 1, true);
	}

	/**
	 * Sets sizes and previews for the page and its neighbours, then queues an immediate render; if
	 * the current rect is still empty, startLoadTask returns without rendering.
	 */
	public void loadPage() {
		setPageSize(mCurScreen);
		setPageSize(mCurScreen - 1);
		setPageSize(mCurScreen + 1);
		loadNormalBitmapNow(mCurScreen);
	}

	private boolean isIntercept = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		isIntercept = super.onInterceptTouchEvent(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		// 手指按下时，记录当前的 lastX 以计算滑动的距离
		case MotionEvent.ACTION_DOWN:
			lastX = (int) ev.getX();
			stopScroller();
			break;
		// 手指离开
		case MotionEvent.ACTION_UP:
			isSetLastX = false;
			// 如果已经是放大状态了。进行判断。如果是没有放大，
			// 那么不进行以下操作
			if (getZoom()) {
				// A zoomed page released here snaps the strip back to the current page position.
				moveSelf();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			stopScroller();
			// 当手指往左或者往右出去的时候。拦截事件
			if (isMoveLeft || isMoveRight) {
				isIntercept = true;
			} else if (!getZoom() && ev.getPointerCount() == 1
					&& Math.abs(ev.getX() - lastX) > 5) {
				isIntercept = true;
			} else {
				lastX = (int) ev.getX();
			}
		}
		return isIntercept;

	}

	public boolean getZoom() {
		return ((PDFReaderView) (getView(mCurScreen))).isZoom();
	}

	/**
	 * Every scroll, including Scroller steps from computeScroll, is clamped: with width 1080 and 5
	 * pages, x stays within 0 to 4320.
	 */
	@Override
	public void scrollTo(int x, int y) {
		// 限定滚动范围
		super.scrollTo(Math.max(0, Math.min(x, getWidth() * (total - 1))), y);
	}

	private boolean isNoHandler = false;
	private boolean isSetLastX = false;

	/**
	 * moveX is positive when the finger moves left, toward the next page. After the page view has
	 * signalled an edge, the strip only moves back toward the current page position, and from
	 * there further movement goes to the page view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			// 如果为空，那么获取跟踪速率的对象
			velocityTracker = VelocityTracker.obtain();
		}
		// 添加点击事件给追踪对象
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float moveX = lastX - event.getX();
			if (isMoveLeft && moveX > 0) {
				// 碰有移动到左边临界点。处理每页滑动直接滑动至最后边
				if (!isCanMoveLeft()) {
					// The strip is already at or right of the current page, so the drag goes to
					// the zoomed page view; isNoHandler makes ACTION_UP forward as well.
					setViewLastX(event);
					handlerTouch(event);
					isNoHandler = true;
					return true;
				} else {
					// Caps the step so the strip stops exactly on the current page: width 1000,
					// page 2 at x 2000, scrollX 1900 and moveX 150 scroll 100.
					int temp = (int) Math.min(moveX,
							(getLocalX() - this.getScrollX()));
					scrollBy(temp, 0);
				}
				isNoHandler = false;
			} else if (isMoveRight && moveX < 0) {
				// 碰到移动到右边临界点。处理每页滑动直接滑动至最后边
				if (!isCanMoveRight()) {
					setViewLastX(event);
					isNoHandler = true;
					// 在滑到第二页在滑到第一页的时候
					// 如果每页都没有放大那么就让之间的放大按钮消失
					handlerTouch(event);
					return true;
				} else {
					// Mirror with negative values: scrollX 2100 and moveX -150 give max(-150,
					// -100) = -100, landing on 2000.
					int temp = (int) Math.max(moveX,
							(getLocalX() - this.getScrollX()));
					scrollBy(temp, 0);
				}
				isNoHandler = false;
			} else {
				scrollBy((int) moveX, 0);
				lastX = (int) event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A positive velocityX means the finger moved right, which turns to the previous page.
			velocityTracker.computeCurrentVelocity(1000);
			// 记录X轴的滑动速度
			int velocityX = (int) velocityTracker.getXVelocity();
			// Distance from the current page position; a turn also needs more than a tenth of the
			// width, e.g. over 108 px at width 1080.
			int offsetX = Math.abs(this.getScrollX() - getLocalX());
			// The last moves went to the page view, so it also gets the up event while the strip
			// snaps back.
			if (isNoHandler) {
				handlerTouch(event);
				moveSelf();
			} else if (velocityX > SNAP_VELOCITY && offsetX > getWidth() / 10)
			{
				// 向左边滑动
				moveLeft();
				if (getZoom())
					handlerTouch(event);

			} else if (velocityX < -SNAP_VELOCITY && offsetX > getWidth() / 10)
			{
				// 向右边滑动
				moveRight();
				if (getZoom())
					handlerTouch(event);
			} else {
				moveSelf();
				// Below the thresholds the strip snaps back; a page view that signalled an edge
				// still gets the up event.
				if (isMoveLeft || isMoveRight) {
					handlerTouch(event);
				}
			}
			isNoHandler = false;
			isMoveLeft = false;
			isMoveRight = false;
			// 回收其他资源
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/**
	 * Passes a starting x to the page view once until isSetLastX is cleared, which happens only in
	 * onInterceptTouchEvent on ACTION_UP.
	 */
	public void setViewLastX(MotionEvent event) {
		PDFReaderView view = (PDFReaderView) getView(mCurScreen);
		if (view != null && !isSetLastX) {
			view.setLastX(event);
			isSetLastX = true;
		}
	}

	public void handlerTouch(MotionEvent event) {
		View view = getView(mCurScreen);
		if (view != null) {
			view.onTouchEvent(event);
		}
	}

	public int getMCurScreen() {
		return mCurScreen;
	}

	public int getLocalX() {
		return getWidth() * mCurScreen;
	}

	/***
	 * 判断是否可以向左边滑动
	 * 
	 * @return
	 */
	public boolean isCanMoveLeft() {
		// True while the strip shows part of the previous page, i.e. scrollX is left of the
		// current page position.
		if (this.getScrollX() < getWidth() * mCurScreen) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否可以向右边滑动
	 * 
	 * @return
	 */
	public boolean isCanMoveRight() {
		if (this.getScrollX() > mCurScreen * getWidth()) {
			return true;
		}
		return false;
	}

	/**
	 * On the last page the index stays and the animation only snaps back; showPage runs either
	 * way.
	 */
	public void moveRight() {
		// 到达最后一页时候不进行跳转。最多是回弹
		if (mCurScreen < total - 1) {
			mCurScreen++;
			handlerNext();
		}
		startAnimation(mCurScreen);
		showPage(mCurScreen);
	}

	/**
	 * On page 0 the index stays and the strip only snaps back.
	 */
	public void moveLeft() {
		// 如果是第一页的时候往左移动。那么进行回弹效果。
		if (mCurScreen > 0) {
			mCurScreen--;
			// 向左
			handlerPrevious();
		}
		startAnimation(mCurScreen);
		showPage(mCurScreen);
	}

	public void removeMessage() {
		myHandler.removeMessages(LOAD_NORMAL_MSG, oldPage);
	}

	/**
	 * Sends without delay and without removing earlier load messages.
	 */
	public void loadNormalBitmapNow(int page) {
		Message msg = myHandler.obtainMessage(LOAD_NORMAL_MSG, page);
		myHandler.sendMessage(msg);
	}

	/**
	 * Debounce: each call removes the pending load, so turning from page 3 to 4 within 250 ms
	 * leaves only the load for 4.
	 */
	public void loadNormalBitmap(int page) {
		myHandler.removeMessages(LOAD_NORMAL_MSG, oldPage);
		this.oldPage = page;
		// The message holds the same Integer as oldPage, which removeMessages matches by identity.
		Message msg = myHandler.obtainMessage(LOAD_NORMAL_MSG, oldPage);
		myHandler.sendMessageDelayed(msg, 250L);
	}

	/**
	 * Renders a neighbour in full when it is in range and its view reports it loaded; other pages
	 * are skipped.
	 */
	public void loadNormalPreviewBitmap(int page) {
		// 判断当前页面是否越界
		if ((page >= 0) && (page <= total - 1)) {
			if (isCheckCurrPageViewIsEmp(page)) {
				return;
			}
			startLoadTask(page, getRectF(page));
		}
	}

	private boolean isCheckCurrPageViewIsEmp(int page) {
		return !((PDFReaderView) (getView(page))).isLoad();
	}

	private static final int LOAD_NORMAL_MSG = 0x000000;

	/**
	 * Runs on the looper of the thread that constructs the view.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_NORMAL_MSG:
				// 加载普通图片
				int page = (Integer) msg.obj;
				// Messages for a page that is no longer current are ignored.
				if (page == mCurScreen) {
					// If the current view is not loaded yet, the neighbour in the direction of
					// travel is tried instead; loadDirection 1 picks the previous page, any other
					// value the next.
					if (isCheckCurrPageViewIsEmp(page)) {
						if (loadDirection == 1) {
							loadNormalPreviewBitmap(mCurScreen - 1);
						} else {
							loadNormalPreviewBitmap(mCurScreen + 1);
							Log.e("mg", "---->" + (mCurScreen + 1));
						}
					} else {
						startLoadTask(page, getRectF(page));
					}
				}
				break;
			}
		}
	};

	/**
	 * After turning back to page c, the view for c - 1 is the one that held the old next page c +
	 * 2, equal modulo three: moving from 5 to 4 reuses page 6's view for page 3. It is moved,
	 * cleared without recycling and resized, then the render is debounced.
	 */
	private void handlerPrevious() {
		loadDirection = 1;
		layoutView(mCurScreen - 1);
		clearData(mCurScreen - 1, false);
		setPageSize(mCurScreen - 1);
		loadNormalBitmap(mCurScreen);
		cancelLoadHd();
	}

	/**
	 * Mirror of handlerPrevious: the view of the old previous page moves to page c + 1.
	 */
	private void handlerNext() {
		loadDirection = 2;
		layoutView(mCurScreen + 1);
		clearData(mCurScreen + 1, false);
		setPageSize(mCurScreen + 1);
		loadNormalBitmap(mCurScreen);
		cancelLoadHd();
	}

	/**
	 * The parameter shadows the field and names the page whose view is cleared.
	 */
	private void clearData(int mCurScreen, boolean recycle) {
		((PDFReaderView) (getView(mCurScreen))).clearData(recycle);
	}

	private void moveSelf() {
		startAnimation(this.mCurScreen);
	}

	private Scroller mScroller;

	/**
	 * Animates over 400 ms to page times width: width 1000, page 3 and scrollX 2850 give delta
	 * 150. Nothing starts when already aligned.
	 */
	private void startAnimation(int mCurScreen) {
		if (this.getScrollX() != mCurScreen * getWidth()) {
			int delta = mCurScreen * getWidth() - this.getScrollX();
			mScroller.startScroll(this.getScrollX(), 0, delta, 0, 400);
			postInvalidate();// 刷新itemView
		}
	}

	/**
	 * Each step goes through the clamped scrollTo and requests another frame until the Scroller
	 * finishes.
	 */
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			this.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());// 调用的是滚动到控件的某个位置
			postInvalidate();// 刷新itemView，invalidate()只能在主线程中刷新
		}
	}

	/***
	 * 停止动画
	 */
	private void stopScroller() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	/**
	 * Out-of-range pages, such as -1 on page 0, are skipped. A known size sets the rect at once;
	 * otherwise a size load starts and the view shows an empty page until the setMuPDFCore
	 * callback delivers it.
	 */
	private void setPageSize(int page) {
		if (!checkPageOk(page)) {
			return;
		}
		setPreviewBmpToView(page);
		PointF size = lpage.getPointFByIndex(page);
		if (size == null) {// 尺寸对象为空说明没有获取到页面尺寸相信人物还在继续获取中，
			lpage.loadNormalPageSize(page);
			((PDFReaderView) (getView(page))).setEmptyPage(page);
		} else {
			RectF rf = getPageRectF(size);
			((PDFReaderView) (getView(page))).setPage(page, rf, size,
					getWidth(), getHeight());
		}
	}

	private RectF getRectF(int page) {
		return ((PDFReaderView) (getView(page))).getPageRectF();

	}

	private void setPreviewBmpToView(int page) {
		PDFPVPageBean pb = lbmp.getBitmapByIndex(page, true);
		if (pb != null)
			((PDFReaderView) (getView(page))).setPreviewPDFPVBmp(pb);
		else
			loadPreviewBmp(page);
	}

	/**
	 * Adding the size first maps -1 to view 2, since (-1 + 3) % 3 = 2; page 7 maps to view 1.
	 */
	private View getView(int page) {
		page = (page + mapView.size()) % mapView.size();
		return mapView.get(page);
	}

	/**
	 * Replaces any running normal render. doInBackground holds the group's monitor, the same one
	 * onDestroy locks, so the core is not released mid-render. A cached bitmap is redrawn in place
	 * unless the cases below need a new one.
	 */
	public void startLoadTask(final int page, final RectF size) {
		Log.e("mg", "size:" + size);
		cancelLoadNormal();
		if (size == null || size.isEmpty()) {
			return;
		}
		this.isFirst = false;
		Log.e("mg", "do Task:" + size);
		mDrawEntire = new AsyncTask<Void, Void, PDFBitmapHolder>() {

			@Override
			protected PDFBitmapHolder doInBackground(Void... v) {
				synchronized (PDFViewGroup.this) {
					// 渲染对象缓存对象
					PDFBitmapHolder ph = ((PDFReaderView) (getView(page)))
							.getNormalPDFBitmapHolder();
					// 如果缓存没有那么直接从渲染
					// 如果core.getDisplayPages() == 1 屏幕多一半的时候缓存对象大小相等不能渲染
					if (ph == null
							||
							core.getDisplayPages() == 1
							&& ph != null
							&& (ph.getBitmap().getHeight() != (int) size
									.height() || ph.getBitmap().getWidth() != (int) size
									.width())) {
						// Reached when nothing is cached, or in one-page display when the cached
						// size differs from size; && binds tighter than ||.
						return drawPage(page, size);
					} else
					// 屏幕多一半的时候。如果不是在边界重.那么就只用缓存对象的的一半
					if (core.getDisplayPages() == 2) {
						// 处理是否是在边界或者中间点
						if (page == 0
								|| (page == total - 1 && page % 2 == 0)) {
							// In two-page display the first page and an even-indexed last page get
							// a new bitmap.
							return drawPage(page, size);
						} else {
							// 屏幕显示两页的时候特殊处理。
							// 处理不够分辨率的时候也再渲染一遍
							if (ph.getBitmap().getWidth() < getWidth() / 3 * 2) {
								// Integer math: width 1080 gives 1080 / 3 * 2 = 720, so a cached
								// bitmap 600 wide is rendered anew.
								return drawPage(page, size);
							}
							// 重绘一下 left side
							return drawPageBitmap(ph, page, size);
						}
					} else
						return drawPageBitmap(ph, page, size);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// -1 marks a normal render as running; onDestroy keeps the core while this is not
				// 0.
				normalThreadFlag = -1;
			}

			@Override
			protected void onCancelled(PDFBitmapHolder bm) {
				// A cancelled task ends here, not in onPostExecute. It clears the running flag
				// unless a newer load has started, and after detach the last one releases the core.
				// The bitmap is kept: it may be the one the page shows.
				if (mDrawEntire == null) {
					normalThreadFlag = 0;
					if (isExit) {
						onDestroy();
					}
				}
			}

			@Override
			protected void onPostExecute(PDFBitmapHolder bm) {
				Log.w("mg",
						"--->onPostExecute()" + System.currentTimeMillis());
				normalThreadFlag = 0;
				if (this.isCancelled()) {
					if (bm != null) {
						bm.recycleBitmap();
					}
					bm = null;
					onDestroy();
					return;
				}
				((PDFReaderView) (getView(page))).setNormalPDFBp(bm);
				// 此处加载预览图片 要是不下一个就是上一个
				if (page == mCurScreen) {
					// The neighbour's own task does not chain further, because its page is not
					// current.
					if (loadDirection == 1) {
						loadNormalPreviewBitmap(mCurScreen - 1);
					} else {
						loadNormalPreviewBitmap(mCurScreen + 1);
					}
				}
			}
		};
		mDrawEntire.execute();
	}

	/**
	 * Renders the whole page at the rect's size into a new bitmap; the patch covers the full area.
	 */
	protected PDFBitmapHolder drawPage(final int page, final RectF size) {
		Bitmap bmp = drawPage(page, (int) size.width(), (int) size.height(), 0,
				0, (int) size.width(), (int) size.height());
		PDFBitmapHolder ph = new PDFBitmapHolder();
		ph.setBitmap(bmp);
		return ph;
	}

	/**
	 * Redraws into the holder's existing bitmap and returns the same holder.
	 */
	protected PDFBitmapHolder drawPageBitmap(final PDFBitmapHolder ph,
			final int page, final RectF size) {
		drawPageBitmap(ph.getBitmap(), page, (int) size.width(),
				(int) size.height(), 0, 0, (int) size.width(),
				(int) size.height());
		android.util.Log.e("msg", "drawBitmap... page..." + size);
		return ph;
	}

	/**
	 * Renders the patch at (patchX, patchY) of the page scaled to sizeX by sizeY.
	 */
	protected Bitmap drawPage(int page, int sizeX, int sizeY, int patchX,
			int patchY, int patchWidth, int patchHeight) {
		return core.drawPage(page, sizeX, sizeY, patchX, patchY, patchWidth,
				patchHeight);
	}

	protected void drawPageBitmap(Bitmap bitmap, int page, int sizeX,
			int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
		core.drawPageSynchronized(page, bitmap, sizeX, sizeY, patchX, patchY,
				patchWidth, patchHeight);
	}

	/**
	 * Places the page's view at page times width; an out-of-range page, such as -1 on page 0,
	 * collapses its view to an empty rect.
	 */
	private void layoutView(int mCurScreen) {
		if (mCurScreen >= 0 && mCurScreen < total) {
			getView(mCurScreen).layout(mCurScreen * getWidth(), 0,
					(1 + mCurScreen) * getWidth(), getHeight());
		} else {
			getView(mCurScreen).layout(0, 0, 0, 0);
		}
	}

	/**
	 * Children get the parent's specs, so each page view matches the group's size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Children are first laid side by side, then layoutView moves the three page views to their
	 * page positions: page 7 at width 1000 puts pages 6, 7, 8 at x 6000, 7000, 8000 and scrolls to
	 * 7000.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth,
						child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		layoutView(mCurScreen - 1);
		layoutView(mCurScreen);
		layoutView(mCurScreen + 1);
		scrollTo(mCurScreen * getWidth(), 0);
	}

	/**
	 * Fits the page keeping its aspect ratio: a 600x800 page in a 1080x1920 view uses scale
	 * min(1.8, 2.4) = 1.8, giving 1080x1440.
	 */
	public RectF getPageRectF(PointF size) {
		RectF rt = new RectF();
		Point newSize = getNormalSize(size);
		rt.set(0, 0, newSize.x, newSize.y);
		return rt;
	}

	private Point getNormalSize(PointF size) {
		float mSourceScale = Math.min(getWidth() / size.x, getHeight()
				/ size.y);
		return new Point((int) (size.x * mSourceScale),
				(int) (size.y * mSourceScale));

	}

	/**
	 * If a render task is still running, the core stays open here and the last cancelled task
	 * releases it from onCancelled.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (lbmp != null) {
			lbmp.cancelTask();
			lbmp.clearData(true);
		}
		lpage.clearData(true);
		removeMessage();
		cancelLoadHd();
		cancelLoadNormal();
		cancelGetLinks();
		isExit = true;
		onDestroy();
		Log.w("mg",
				"--->onDetachedFromWindow()" + System.currentTimeMillis());
	}

	/**
	 * The core is destroyed only after detach and when both render flags are 0.
	 */
	private synchronized void onDestroy() {
		try {
			if (lbmp != null) {
				lbmp.cancelTask();
			}
			if (isExit && normalThreadFlag == 0 && hdThreadFlag == 0) {
				if (core != null) {
					core.onDestroy();
				}
				core = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears views and caches and cancels all three tasks, leaving the core open.
	 */
	public void clearMemory() {
		clearAllViewData();
		cancelLoadNormal();
		cancelLoadHd();
		cancelGetLinks();
	}

	private VelocityTracker velocityTracker;

	/**
	 * Each cancel method nulls its field, which a task's onCancelled reads as no newer task having
	 * started.
	 */
	private AsyncTask<Void, Void, PDFBitmapHolder> mDrawEntire;
	private AsyncTask<Void, Void, List<PDFHDPageBean>> mDrawHdEntire;
	/**
	 * Set by the page view through moveLeft(int) and moveRight(int); cleared at ACTION_UP.
	 */
	private boolean isMoveLeft = false;
	private boolean isMoveRight = false;

	private void recyclePreviewOrNext(int page) {
		((PDFReaderView) (getView(page - 1))).recycleHdData();
		((PDFReaderView) (getView(page + 1))).recycleHdData();
	}

	/**
	 * Rect of the latest HD request, written by each task's doInBackground and handed to the view
	 * with the tiles.
	 */
	private Rect tempRect = new Rect();

	/**
	 * Renders a zoomed region as tiles of the page scaled to zw by zh; the loop checks
	 * cancellation between tiles, so a cancelled task may return fewer than four.
	 */
	public void startLoadHdTask(final int page, final Rect size, final int zw,
			final int zh) {
		recyclePreviewOrNext(page);
		cancelLoadNormal();
		cancelLoadHd();
		mDrawHdEntire = new AsyncTask<Void, Void, List<PDFHDPageBean>>() {

			@Override
			protected List<PDFHDPageBean> doInBackground(Void... params) {
				tempRect.set(size);
				// A 2x2 grid: (0,0,1000,800) becomes four 500x400 tiles, ordered column by column.
				final Rect[] rct = getRect(size, 4);
				List<PDFHDPageBean> hdLists = new ArrayList<PDFHDPageBean>();
				for (int i = 0; i < rct.length && !isCancelled(); i++) {
					Bitmap bm = drawPage(page, zw, zh, rct[i].left,
							rct[i].top, rct[i].width(), rct[i].height());
					PDFHDPageBean pb = new PDFHDPageBean();
					PDFBitmapHolder hdbmp = new PDFBitmapHolder();
					hdbmp.setBitmap(bm);
					pb.setPageRt(rct[i]);
					pb.setHdbmp(hdbmp);
					hdLists.add(pb);
				}
				return hdLists;
			}

			@Override
			protected void onPreExecute() {
				hdThreadFlag = -1;
			}

			@Override
			protected void onCancelled(List<PDFHDPageBean> hdLists) {
				// As for the normal load: the tiles are dropped, the flag cleared unless a newer
				// load has started, and after detach the last task releases the core.
				recycleLs(hdLists);
				if (mDrawHdEntire == null) {
					hdThreadFlag = 0;
					if (isExit) {
						onDestroy();
					}
				}
			}

			@Override
			protected void onPostExecute(List<PDFHDPageBean> hdLists) {
				hdThreadFlag = 0;
				if (this.isCancelled()) {
					onDestroy();
					if(tempRect.equals(size)){
						recycleLs(hdLists);
						((PDFReaderView) (getView(page))).cancelTempRect();
						return;
					}
				}
				// Tiles for a page that is no longer current are not handed to the view.
				if (page == mCurScreen) {
					((PDFReaderView) (getView(page))).setHDPDFViewPage(
							hdLists, tempRect);
				}
			}
		};
		mDrawHdEntire.execute();
	}

	public void recycleLs(List<PDFHDPageBean> hdLists) {
		if (hdLists != null) {
			for (PDFHDPageBean bean : hdLists) {
				bean.dropHDPageBean();
				bean = null;
			}
		}
		hdLists = null;
	}

	private AsyncTask<Void, Void, LinkInfo[]> mGetLinkInfo;

	/**
	 * onPreExecute records the page; a result arriving after a page turn, or a null result, is
	 * discarded, and a kept one goes to mLinks and the view.
	 */
	public void startGetLinks() {
		cancelGetLinks();
		mGetLinkInfo = new AsyncTask<Void, Void, LinkInfo[]>() {
			private int page;

			@Override
			protected LinkInfo[] doInBackground(Void... v) {
				return getLinkInfo();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				page = mCurScreen;
			}

			@Override
			protected void onPostExecute(LinkInfo[] v) {
				if (mCurScreen != page || v == null)
					v = null;
				else {
					mLinks = v;
					((PDFReaderView) (getView(mCurScreen))).setLinkInfos(v);
				}
			}
		};

		mGetLinkInfo.execute();
	}

	protected LinkInfo[] getLinkInfo() {
		return core.getPageLinks(getMCurScreen());
	}

	@Override
	public void loadraw(Rect targetRect, int zw, int zh, int currPage) {
		startLoadHdTask(currPage, targetRect, zw, zh);
		Log.e("mg", "loadraw ... HDTask..");
	}

	/**
	 * hideEmpty runs after each accepted size result, loadPreviewBmp when no preview is cached,
	 * showPage after each fling or page turn.
	 */
	public abstract void hideEmpty();

	public abstract void loadPreviewBmp(int page);

	public abstract void showPage(int page);

	public abstract void showOrHideMenu();

	protected LinkInfo[] mLinks;

	public abstract void getLinkInfo(LinkInfo l);

	@Override
	public void showOrhideView() {
		showOrHideMenu();
	}

	/**
	 * Only the flag is recorded; the move amount is not read.
	 */
	@Override
	public void moveLeft(int move) {
		isMoveLeft = true;
	}

	@Override
	public void moveRight(int move) {
		isMoveRight = true;
	}

	@Override
	public void openLinkInfo(LinkInfo l) {
		getLinkInfo(l);
	}

	/**
	 * Nulling the field tells the cancelled task's onCancelled that no newer task has replaced it.
	 */
	public void cancelLoadNormal() {
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
		}
		mDrawEntire = null;
	}

	public void cancelGetLinks() {
		if (mGetLinkInfo != null) {
			mGetLinkInfo.cancel(true);
		}
		mGetLinkInfo = null;
	}

	@Override
	public void cancelLoadHd() {
		if (mDrawHdEntire != null) {
			mDrawHdEntire.cancel(true);
		}
		mDrawHdEntire = null;
	}

	/**
	 * @param size
	 *            目标矩形
	 * @param num
	 *            要分的几块 必须是>0 且为偶数
	 * @return 分割后的小方块
	 */
	public Rect[] getRect(Rect size, int num) {
		// For odd or non-positive num, the array holds only nulls. Otherwise w is the square root
		// rounded down and h = num / w, so 8 gives 2 by 4; integer division drops remainder pixels
		// at the right and bottom.
		Rect[] arr = new Rect[num];
		if (num % 2 == 0 && num > 0) {
			int w = (int) Math.sqrt(num);
			int h = num / w;
			final int left = size.left;
			final int top = size.top;
			int width = (size.right - size.left) / w;
			int height = (size.bottom - size.top) / h;
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					arr[i * h + j] = new Rect(i * width + left, j * height
							+ top, (i + 1) * width + left, (j + 1) * height
							+ top);
				}
			}
		}
		return arr;
	}

	/**
	 * 1 after turning to the previous page, 2 after the next; 0 and 2 both make the next page the
	 * one rendered after the current page.
	 */
	private int loadDirection = 0;
	/**
	 * -1 while the matching render task runs, 0 otherwise.
	 */
	private int normalThreadFlag = 0;
	private int hdThreadFlag = 0;
	private boolean isExit = false;
	/**
	 * True from openPage until startLoadTask begins a render.
	 */
	private boolean isFirst = true;
}
