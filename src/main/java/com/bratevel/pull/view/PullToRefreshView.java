/*
 * A pull-to-refresh container: a RefreshHeadView child is the header and the other child is the
 * content, which is dragged down by touch while the header reacts through the OnViewOffset
 * callbacks. dispatchTouchEvent decides whether a gesture pulls the content, and
 * handlerHeadOffsetY moves it and picks the header state. On release, handlerFlush either scrolls
 * the content to the header height, starting a refresh, or scrolls it back to zero. The Scroller
 * animation is driven frame by frame through computeScroll and updateUpLayout. Callers end a
 * refresh with onRefreshComplete and a load-more with onLoadMoreComplete, and mRefreshing and
 * isLoadMore keep each from starting twice.
 */
package com.bratevel.pull.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class PullToRefreshView extends RelativeLayout implements ILoadMoreData {

	/**
	 * Measured height of the header, read at the first global layout; the content snaps open to
	 * this offset, and a pull of at least this much counts as release-to-refresh.
	 */
	private int mRefreshHeadHeight = 0;
	private boolean mRefreshing = false;
	private boolean isLoadMore = false;

	private Scroller mScroller;

	private int mTouchSlop;
	private float mLastY;
	private float mLastX;

	private View mTarget;
	private RefreshHeadView mRefreshHeadView;

	private ILoadMoreHandler iloadHandler;
	private OnRefreshListener mListener;

	/**
	 * Copy of the content's top after each move, in pixels; 0 means closed.
	 */
	private int mCurrentOffsetTop;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ensureTarget();
	}

	/**
	 * Header callback, set to the header in ensureTarget; every method that uses it checks for
	 * null first.
	 */
	private OnViewOffset upOffset;

	/**
	 * Runs after inflation: the RefreshHeadView child becomes the header and any other child the
	 * content (the last one wins if there are several), and if either is missing it throws. The
	 * header height is read on the first global layout, after which the listener removes itself.
	 * If the content implements ILoadMoreHandler, it is linked back to this view for load-more.
	 */
	private void ensureTarget() {
		int size = getChildCount();
		for (int i = 0; i < size; i++) {
			View child = getChildAt(i);
			if (child instanceof RefreshHeadView) {
				mRefreshHeadView = (RefreshHeadView) child;
			} else {
				mTarget = child;
			}
		}

		if (mTarget == null || mRefreshHeadView == null) {
			throw new IllegalStateException(
					"mTarget  , mRefreshHeadView ,mRefreshFootView don't null");
		}
		mRefreshHeadView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressLint("NewApi")
					public void onGlobalLayout() {
						mRefreshHeadHeight = mRefreshHeadView.getMeasuredHeight();
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							getViewTreeObserver().removeGlobalOnLayoutListener(
									this);
						} else {
							getViewTreeObserver().removeOnGlobalLayoutListener(
									this);
						}
					}
				});
		setUpOnViewOffset(mRefreshHeadView);
		if (mTarget instanceof ILoadMoreHandler) {
			this.iloadHandler = (ILoadMoreHandler) mTarget;
			iloadHandler.setILoadMoreData(this);
		}
	}

	/**
	 * Pull ratio: an offset of 90 with a header of 60 gives 1.5.
	 */
	private float getCurrpercent() {
		return (mCurrentOffsetTop * 1f) / mRefreshHeadHeight;
	}

	private boolean handlerHeadOffsetY(int offsetY) {
		// damp pulling down, speed up pushing back
		if (offsetY > 0) {
			offsetY *= 0.6f;
		} else {
			offsetY *= 1.4f;
		}
		int mTop = mTarget.getTop();

		// A finger delta of 10 moves the content 6 px down, and -10 moves it 14 px up. If that
		// would lift the top above 0, for example top 5 and -14, the move is cut to -5, so the
		// content never rises past its resting place.
		if (offsetY + mTop < 0) {
			offsetY = -mTop;
		}

		mTarget.offsetTopAndBottom(offsetY);

		mCurrentOffsetTop = mTarget.getTop();

		onOffset(offsetY, mTop, mRefreshHeadHeight, true);
		// While loading, the header keeps its state; otherwise it shows normal below the header
		// height and refresh at or beyond it. Always returns true, so the caller stays in drag
		// mode.
		if (getChangeState() == OnViewOffset.STATE_LOAD) {
			return true;
		}

		changeState(getCurrpercent() < 1 ? OnViewOffset.STATE_NORMAL
				: OnViewOffset.STATE_REFRESH);

		return true;
	}

	/**
	 * True only while the content is shifted down (top above 0) and its bottom reaches past this
	 * view's height, that is, while a pull is showing.
	 */
	private boolean isTop() {
		int mTop = mTarget.getTop();
		int mBottom = mTarget.getBottom();
		if (mTop > 0 && mBottom > getHeight()) {
			return true;
		}
		return false;
	}

	/**
	 * On release, at or past the header height the content scrolls open and refreshes; below it,
	 * the content scrolls closed; with no pull showing, nothing happens.
	 */
	private void handlerFlush() {
		if (isTop()) {
			if (mCurrentOffsetTop >= mRefreshHeadHeight) {
				openView();
			} else {
				closeView();
			}
		}
	}

	private int getChangeState() {
		if (upOffset != null) {
			return upOffset.getState();
		}
		return -1;
	}

	private void changeState(int state) {
		if (upOffset != null) {
			upOffset.changeState(state);
		}
	}

	private void onOffset(int offset, int mt, int tt, boolean isUp) {
		if (upOffset != null) {
			upOffset.onOffset(offset, mt, tt);

		}
	}

	/**
	 * The owner calls this when refresh data arrives: it clears the guard, resets the header and
	 * scrolls closed.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		changeState(OnViewOffset.STATE_NORMAL);
		if (upOffset != null) {
			upOffset.doAnim(false);
		}
		closeView();
	}

	/**
	 * Clears the load-more guard and hands the next URL to the content, so loadMore can fire
	 * again.
	 */
	public void onLoadMoreComplete(String nextUrl) {
		isLoadMore = false;
		if (iloadHandler != null) {
			iloadHandler.setNextUrl(nextUrl);
		}
	}

	/**
	 * mRefreshing is set only when a listener exists, and guards against a second onRefresh while
	 * one is running, until onRefreshComplete.
	 */
	private void onRefreshData() {
		if (mRefreshing) {
			return;
		}
		if (upOffset != null) {
			upOffset.doAnim(true);
		}
		if (mListener != null) {
			mListener.onRefresh();
			mRefreshing = true;
		}

		changeState(OnViewOffset.STATE_LOAD);

	}

	/**
	 * Moves the content to the absolute top dY by its difference from the current top, for example
	 * top 50 and dY 40 gives -10. The header is not told at either end, 0 or the header height;
	 * postInvalidate keeps computeScroll frames coming.
	 */
	private void updateUpLayout(int dY) {
		int mTop = mTarget.getTop();
		int offset = dY - mTop;
		mTarget.offsetTopAndBottom(offset);
		mCurrentOffsetTop = mTarget.getTop();
		if (mCurrentOffsetTop == 0) {
			return;
		}
		if (mCurrentOffsetTop == mRefreshHeadHeight) {
			return;
		}

		onOffset(offset, mTop, mRefreshHeadHeight, true);
		postInvalidate();
	}

	public void closeView() {

		int mTop = mTarget.getTop();

		if (mTop < 0) {
			return;
		}
		// Scrolls from the current top to 0 over 400 ms; a negative top is left as it is.
		mScroller.startScroll(0, mTop, 0, -mTop, 400);
		postInvalidate();
	}

	public void openView() {

		int mTop = mTarget.getTop();

		if (mTop == mRefreshHeadHeight) {
			return;
		}

		// Scrolls to the header height over 400 ms and starts the refresh at once, not when the
		// scroll ends.
		mScroller.startScroll(0, mTop, 0, mRefreshHeadHeight - mTop, 400);
		onRefreshData();
		postInvalidate();
	}

	/**
	 * On each frame while the Scroller runs, its interpolated Y is applied through updateUpLayout.
	 */
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			updateUpLayout(mScroller.getCurrY());
		}
	}

	/**
	 * Distances are measured from mLastY, which is the down point or the point where a drag last
	 * ended, not the previous move. No pull starts during a load-more, and once the content is
	 * pulled down every move is taken. Otherwise a move must be mainly vertical, downward and
	 * longer than the touch slop, with the content at its top.
	 */
	private boolean isInterceptHeadMove(MotionEvent ev) {
		int dy = (int) (ev.getY() - mLastY);
		int xDiff = (int) Math.abs(mLastX - ev.getX());
		int yDiff = (int) Math.abs(mLastY - ev.getY());
		if (isLoadMore) {
			return false;
		}

		if (isTop()) {
			return true;
		}
		if (xDiff > yDiff)
			return false;
		if (dy > 0 && yDiff > xDiff && yDiff > mTouchSlop
				&& canChildScrollUp()) {
			return true;
		} else
			return false;

	}

	private float mLastMotionY;

	private void stopAnim() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	private boolean mIsBeingDragged = false;

	/**
	 * Pulling is handled here rather than in onInterceptTouchEvent. While dragging, events are
	 * consumed and never reach the children: when a drag starts they get a cancel, and when it
	 * hands the gesture back they get a new down.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final boolean wasDragged = mIsBeingDragged;
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap so the finger takes over mid-animation. At down the deltas are
			// 0, so dragging starts only if the content is already pulled down.
			stopAnim();
			mLastX = ev.getX();
			mLastY = ev.getY();

			mLastMotionY = ev.getY();
			if (isInterceptHeadMove(ev)) {
				mIsBeingDragged = true;
			} else {
				mIsBeingDragged = false;
				break;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Per-event delta, unlike the intercept test, so the content follows the finger step
			// by step.
			final int deltaY = (int) (y - mLastMotionY);
			mLastMotionY = y;
			if (isInterceptHeadMove(ev)) {
				mIsBeingDragged = handlerHeadOffsetY(deltaY);
				// Back at 0 the drag ends and mLastY resets, so a new downward pull must pass the
				// slop again from this point.
				if (mIsBeingDragged && mCurrentOffsetTop == 0) {
					mIsBeingDragged = false;
					mLastY = ev.getY();
				}
			} else {
				mIsBeingDragged = false;
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel snaps the content open or closed.
			handlerFlush();
			break;
		}
		Log.e("msg", "mIsBeingDragged;;;" + mIsBeingDragged);
		if (action == MotionEvent.ACTION_MOVE && wasDragged != mIsBeingDragged) {
			MotionEvent handOver = MotionEvent.obtain(ev);
			handOver.setAction(mIsBeingDragged ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_DOWN);
			super.dispatchTouchEvent(handOver);
			handOver.recycle();
		}
		return mIsBeingDragged ? mIsBeingDragged : super
				.dispatchTouchEvent(ev);
	}

	/**
	 * True when the content is at its top and a pull may start: a list checks its first item,
	 * MyRecyclerView reports through its isTop, and any other view needs scrollY 0.
	 */
	private boolean canChildScrollUp() {
		if (mTarget instanceof android.widget.AbsListView) {
			return isFirstItemVisible();
		} else if (mTarget instanceof MyRecyclerView) {
			return ((MyRecyclerView) mTarget).isTop();
		}
		if (mTarget.getScrollY() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * A missing or empty adapter counts as at top; otherwise position 0 or 1 must be the first
	 * visible one, with the first child's top at or below the list's top.
	 */
	private boolean isFirstItemVisible() {
		final android.widget.AbsListView absListView = (android.widget.AbsListView) mTarget;
		final Adapter adapter = absListView.getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			return true;
		} else {
			if (absListView.getFirstVisiblePosition() <= 1) {
				final View firstVisibleChild = absListView.getChildAt(0);
				if (firstVisibleChild != null) {
					return firstVisibleChild.getTop() >= absListView.getTop();
				}
			}
		}
		return false;
	}

	@Deprecated
	boolean isLastItemVisible() {
		final android.widget.AbsListView absListView = (android.widget.AbsListView) mTarget;
		final Adapter adapter = absListView.getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			return true;
		} else {
			final int lastItemPosition = absListView.getCount() - 1;
			final int lastVisiblePosition = absListView
					.getLastVisiblePosition();

			if (lastVisiblePosition >= lastItemPosition - 1) {
				final int childIndex = lastVisiblePosition
						- absListView.getFirstVisiblePosition();
				final View lastVisibleChild = absListView
						.getChildAt(childIndex);
				if (lastVisibleChild != null) {
					return lastVisibleChild.getBottom() <= absListView
							.getBottom();
				}
			}
		}
		return false;
	}

	/**
	 * Owner callbacks: onRefresh comes after a pull is released past the header height, and
	 * onLoadMore when the content asks for more.
	 */
	public static interface OnRefreshListener {
		public void onRefresh();

		public void onLoadMore(String nextUrl);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Header callbacks; mt is the content top before the move and tt the header height. States are
	 * 0 normal, 1 release to refresh and 2 loading.
	 */
	public static interface OnViewOffset {
		public void onOffset(int offset, int mt, int tt);

		public void changeState(int state);

		public int getState();

		public void doAnim(boolean isUp);

		public static final int STATE_NORMAL = 0;
		public static final int STATE_REFRESH = 1;
		public static final int STATE_LOAD = 2;

	}

	public void setUpOnViewOffset(OnViewOffset listener) {
		this.upOffset = listener;
	}

	@Override
	public void onLoadMore(String nextUrl) {
		loadMore(nextUrl);
	}

	/**
	 * Ignored while a refresh or load-more runs. The guard is set even without a listener, and
	 * only onLoadMoreComplete clears it.
	 */
	private void loadMore(String nextUrl) {

		if (mRefreshing) {
			return;
		}
		if (this.isLoadMore) {
			return;
		}

		if (iloadHandler != null) {
			iloadHandler.changeIsLoad(false);
		}

		if (mListener != null) {
			mListener.onLoadMore(nextUrl);
		}
		this.isLoadMore = true;

	}

}
