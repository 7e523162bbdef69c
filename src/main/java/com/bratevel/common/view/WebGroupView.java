/*
 * Pages horizontally through mTotal pages while keeping only three WebLayout children, reused by
 * page index modulo 3. setInfo must be called first: it fixes the current page and the count, then
 * asks the subclass through the abstract callbacks to load that page and its neighbours.
 * onInterceptTouchEvent picks up horizontal swipes and onTouchEvent tracks them. The swipe ends in
 * moveLeft, moveRight or a snap back, each animated by mScroller through computeScroll. On every
 * page change the slot that leaves the window is cancelled, cleared, moved and refilled, so the
 * children always hold the pages before, at and after mCurScreen.
 */
package com.bratevel.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.bratevel.magsdk.R;

public abstract class WebGroupView extends ViewGroup {

	public static int READ_FLAG = 0;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Fling speed in pixels per second that a released swipe must pass to change page; slower
	 * releases snap back.
	 */
	private static final int SNAP_VELOCITY = 300;

	private int mCurScreen = 0;
	private int mTouchState = TOUCH_STATE_REST;
	private VelocityTracker mVelocityTracker;
	private Scroller mScroller;
	private int mTouchSlop;

	private float mLastMotionX;
	private float mLastX, mLastY;

	/**
	 * The three page views under keys 0, 1 and 2; getView maps any page index onto one of these
	 * keys.
	 */
	private SparseArray<WebLayout> mapView = new SparseArray<WebLayout>();

	private int mTotal = 0;

	private int padding = 2;

	/**
	 * Runs once from the constructor, so every key getView can produce already has a view.
	 */
	private void initviews() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		WebLayout layout1 = (WebLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.bratevel_web_layout, null);
		WebLayout layout2 = (WebLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.bratevel_web_layout, null);
		WebLayout layout3 = (WebLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.bratevel_web_layout, null);
		mapView.put(0, layout1);
		mapView.put(1, layout2);
		mapView.put(2, layout3);
		addView(mapView.get(0), params);
		addView(mapView.get(1), params);
		addView(mapView.get(2), params);
		setBackgroundColor(Color.BLACK);
	}

	public WebGroupView(Context context) {
		this(context, null);
	}

	public WebGroupView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WebGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);

		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		initviews();
	}

	/**
	 * 设置基本信息 ，该方法必须调用
	 * 
	 * @param curr
	 *            当前索引
	 * @param total
	 *            总数
	 */
	public void setInfo(int curr, int total) {
		mCurScreen = curr;
		mTotal = total;
		requestLayout();

		startLoadData();
	}

	/**
	 * Loads the current page and each neighbour that exists; with curr 0 and total 5 it loads
	 * pages 0 and 1 only.
	 */
	public void startLoadData() {
		openCurrPage(mCurScreen);
		loadData(mCurScreen);
		int tpage = mCurScreen - 1;
		if (tpage > -1) {
			loadData(tpage);
		}
		tpage = mCurScreen + 1;

		if (tpage < mTotal) {
			loadData(tpage);
		}
	}

	/**
	 * 显示当前页面的回调
	 * 
	 * @param page
	 * @param isRead
	 *            是否已经下载了当前数据
	 */
	public abstract void showCurrPage(int page, boolean isRead);

	/**
	 * 打开当前的页面的回调，不能做耗时操作
	 * 
	 * @param page
	 */
	public abstract void openCurrPage(int page);

	/**
	 * 加载数据的回调
	 * 
	 * @param page
	 */
	public abstract void loadData(int page);

	/**
	 * 点击重新加载的回调
	 * 
	 * @param page
	 */
	public abstract void reLoadData(int page);

	/**
	 * 页面不再需要时该函数被调用，在这里可以做停止网络等操作
	 * 
	 * @param page
	 */
	public abstract void deprecatedData(int page);

	/**
	 * 加载网页模板
	 * 
	 * @param html
	 * @param page
	 */
	public void setTemplate(String html, int page) {
		WebLayout view = getView(page);
		view.loadDataWithBaseURL(html);
	}

	/**
	 * 加载对应页面的数据
	 * 
	 * @param data
	 * @param page
	 */
	public void setData(String data, final int page) {
		WebLayout view = getView(page);
		view.setData(data);
		// Rebinding the retry callback on every call makes a retry tap reload the page the slot
		// holds now.
		view.setReload(new Reload() {
			@Override
			public void reload() {
				reLoadData(page);
			}
		});
		// The current-page callback fires only when real content arrives, not when a slot is
		// cleared with null.
		if (page == mCurScreen && !TextUtils.isEmpty(data)) {
			showCurrPage(page, true);
		}
	}

	public int getMyCurScreen() {
		return mCurScreen;
	}

	public void moveRight() {
		// At the last page the index stays the same, and the animation below just returns the view
		// to the current page.
		if (mCurScreen < mTotal - 1) {
			mCurScreen++;
			handlerNext();
		}
		startAnimation(mCurScreen);
	}

	public void moveLeft() {
		if (mCurScreen > 0) {
			mCurScreen--;
			handlerPrevious();
		}
		startAnimation(mCurScreen);

	}

	/**
	 * After stepping back, page mCurScreen + 2 and the new left neighbour mCurScreen - 1 map to
	 * the same slot. Its load is cancelled and the slot is cleared, repositioned and reloaded for
	 * the new page.
	 */
	private void handlerPrevious() {
		deprecatedData(mCurScreen + 2);
		setData(null, mCurScreen - 1);
		layoutView(mCurScreen - 1);
		loadData(mCurScreen - 1);
		showCurrPage(mCurScreen, !isNull(mCurScreen));
		openCurrPage(mCurScreen);
	}

	/**
	 * After stepping forward to page 5, pages 3 and 6 both map to slot 0, so page 3's load is
	 * cancelled and slot 0 is reused for page 6.
	 */
	private void handlerNext() {
		deprecatedData(mCurScreen - 2);
		setData(null, mCurScreen + 1);
		layoutView(mCurScreen + 1);
		loadData(mCurScreen + 1);
		showCurrPage(mCurScreen, !isNull(mCurScreen));
		openCurrPage(mCurScreen);
	}

	public boolean isNull(int page) {
		if (getView(page) == null) {
			return true;
		}
		return false;
	}

	public int getTotalPage() {
		return mTotal;
	}

	private void moveSelf() {
		startAnimation(mCurScreen);
	}

	/**
	 * Scrolls from the current offset to the target page over 400 ms; the parameter shadows the
	 * field.
	 */
	private void startAnimation(int mCurScreen) {
		int delta = getTargetWidth(mCurScreen) - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, 400);
		postInvalidate();
	}

	/**
	 * Indices outside 0 to mTotal - 1, the missing neighbour of the first or last page, are
	 * collapsed to zero size.
	 */
	private void layoutView(int mCurScreen) {
		if (mCurScreen >= 0 && mCurScreen < mTotal) {
			getView(mCurScreen).layout(getTargetWidth(mCurScreen), 0,
					getTargetWidth(1 + mCurScreen), getHeight());
		} else {
			getView(mCurScreen).layout(0, 0, 0, 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth,
						child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}

		// These calls run after the side-by-side pass above, so they override it and put the three
		// slots at their real page offsets.
		layoutView(mCurScreen - 1);
		layoutView(mCurScreen);
		layoutView(mCurScreen + 1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Jumps without animation, keeping the current page in view when the width, and with it
		// every page offset, changes.
		scrollTo(getTargetWidth(mCurScreen), 0);
	}

	private WebLayout getView(int page) {
		// Adding 3 keeps the key non-negative for the first page's neighbour: page -1 maps to slot
		// 2, page 4 to slot 1.
		page = (page + 3) % 3;
		return mapView.get(page);
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * With width 1080 and padding 2, page 3 starts at 1082 * 3 = 3246.
	 */
	public int getTargetWidth(int mCurScreen) {
		return (getWidth() + padding) * mCurScreen;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, which pages back.
			if (velocityX > SNAP_VELOCITY) {
				moveLeft();
			} else if (velocityX < -SNAP_VELOCITY) {
				moveRight();
			} else {
				moveSelf();
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		if (mTouchState != TOUCH_STATE_REST) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		mLastMotionX = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(mLastX - ev.getX());
			final int yDiff = (int) Math.abs(mLastY - ev.getY());
			// Vertical drift beyond the slop, or more vertical than horizontal movement, leaves
			// the gesture to the web content. Only a clearly horizontal drag is intercepted.
			if (yDiff > mTouchSlop || yDiff > xDiff) {
				mTouchState = TOUCH_STATE_REST;
				break;
			}

			if (xDiff > yDiff && xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;

			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			// An ended gesture that was not intercepted still snaps the view back to the current
			// page offset.
			moveSelf();
			break;
		}
		if (mTouchState != TOUCH_STATE_REST) {
			return true;
		} else {
			return false;
		}
	}

	public interface Reload {
		public void reload();
	}
}
