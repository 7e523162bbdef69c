/*
 * Shows a row of pages as a horizontal pager that reuses three image views, choosing the view for
 * page n by n modulo 3. setInfo sets the current page and the total, scrolls there and has the
 * subclass open the current page and load it and its neighbours. Each swipe then shifts this
 * window by one page: it releases the far page and loads the new neighbour through the abstract
 * hooks. Touch moves scroll the content directly; on release, the finger's velocity picks the next
 * page, the previous page or a snap back, animated by a Scroller that computeScroll drives.
 * dispatchTouchEvent hands a gesture to the parent once it turns more vertical than horizontal.
 */
package com.bratevel.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.bratevel.magsdk.R;

public abstract class MyBannerGroupView extends ViewGroup  implements View.OnClickListener{
	public static int READ_FLAG = 0;
	private int mCurScreen = 0;
	private Scroller mScroller;
	/**
	 * 触发快速滑动的最小速度
	 */
	private static final int SNAP_VELOCITY = 300;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;

	private float mLastX, mLastY;

	/**
	 * Holds exactly three image views keyed 0 to 2, and getView maps every page number onto them,
	 * so only the current page and its two neighbours have a view at any time.
	 */
	private SparseArray<ImageView> mapView = new SparseArray<ImageView>();
	private int mTotal = 0;
	private int padding = 0;
	private int margin =50;
	/**
	 * A value of 1 selects the inset layout, where the current page is narrowed by margin on each
	 * side and its neighbours peek in; any other value lays the pages edge to edge at full width.
	 */
	private int showFlag = 0;
	
	public void setShowFlag(int flag){
		showFlag = flag;
		if(showFlag ==1){
			drawRound(true);
		}else{
			drawRound(false);
		}
		requestLayout();
	}
	
	/**
	 * Casts each child to MyRoundImageView, which matches the three views created in initviews;
	 * the border change shows at their next draw.
	 */
	private void drawRound(boolean isDraw){
		for(int i=0;i<mapView.size();i++){
			MyRoundImageView imageview=((MyRoundImageView)getView(i));
			imageview.setIsDraw(isDraw);
		}
	}

	public MyBannerGroupView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		initviews();
	}

	public MyBannerGroupView(Context context, AttributeSet attr) {
		super(context, attr);
		mScroller = new Scroller(context);
		initviews();
	}

	private void initviews() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		ImageView layout1 = new MyRoundImageView(getContext());
		ImageView layout2 = new MyRoundImageView(getContext());
		ImageView layout3 = new MyRoundImageView(getContext());
		layout1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout3.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout1.setImageResource(R.drawable.bratevel_default_image);
		layout2.setImageResource(R.drawable.bratevel_default_image);
		layout3.setImageResource(R.drawable.bratevel_default_image);
		addView(layout1, params);
		addView(layout2, params);
		addView(layout3, params);
		mapView.put(0, layout1);
		mapView.put(1, layout2);
		mapView.put(2, layout3);
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * @param curr
	 *            当前索引 从0开始
	 * @param total
	 *            总数
	 */
	public void setInfo(int curr, int total) {
		mCurScreen = curr;
		mTotal = total;
		// Jumps without animation to where this page sits; if the view has no width yet,
		// onSizeChanged repeats this once it is sized.
		scrollTo(getTargetWidth(curr), 0);
		requestLayout();
		startLoadData();
	}

    /**
     * Loads the previous and next pages only when they fall in 0..mTotal-1, so page 0 of 5 loads
     * pages 0 and 1.
     */
    public void startLoadData(){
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

	public abstract void openCurrPage(int page);

	public abstract void showCurrPage(int page, boolean isRead);

	public abstract void loadData(int page);

	public abstract void deprecatedData(int page);

	public abstract void onClickView(int page);

	@Override
	public void onClick(View v) {
		onClickView(mCurScreen);
	}

	public void setBitmap(Bitmap bmp, int page) {
		ImageView view = getView(page);
		view.setImageBitmap(bmp);
	}

	public int getMyCurScreen() {
		return mCurScreen;
	}

	/**
	 * 向右移动
	 */
	public void moveRight() {
		// On the last page the fling only snaps back.
		if (mCurScreen < mTotal - 1) {
			mCurScreen++;
			handlerNext();
		}
		// The animation runs toward the current page whether or not the index changed.
		startAnimation(mCurScreen);
	}

	/**
	 * 屏幕向左移动
	 */
	public void moveLeft() {
		// On the first page the index stays at 0, and the fling only animates back.
		if (mCurScreen > 0) {
			mCurScreen--;
			handlerPrevious();
		}
		startAnimation(mCurScreen);
	}

	/**
	 * 往前推一个
	 * */
	private void handlerPrevious() {
		// mCurScreen is already decremented, so the page two ahead is released; the new previous
		// page shares its view slot modulo 3, so that slot is cleared, placed and reloaded.
		deprecatedData(mCurScreen + 2);
		setBitmap(null, mCurScreen - 1);
		layoutView(mCurScreen - 1);
		loadData(mCurScreen-1);
		openCurrPage(mCurScreen);
	}

	/**
	 * 往后推一个
	 * 
	 * */
	private void handlerNext() {
		// mCurScreen is already incremented, so the page two behind is released; the new next page
		// shares its view slot modulo 3, so that slot is cleared, placed and reloaded.
		deprecatedData(mCurScreen - 2);
		setBitmap(null, mCurScreen + 1);
		layoutView(mCurScreen + 1);
		loadData(mCurScreen + 1);
		openCurrPage(mCurScreen);
	}

	public int getTotalPage() {
		return mTotal;
	}

	private void moveSelf() {
		startAnimation(mCurScreen);
	}

	private void startAnimation(int page) {
		// Animates from the current scroll offset to the page target over 400 ms; the
		// postInvalidate leads to computeScroll, which applies each step.
		final int delta = getTargetWidth(page) - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, 400);
		postInvalidate(); // Invalidate the whole view if drawn
	}

	/**
	 * @param page
	 *            可获取要显示 page 的图片
	 * */
	private ImageView getView(int page) {
		// Adding 3 before the second modulo keeps negative pages in range: page -1 gives -1 % 3 =
		// -1, then 2 % 3 = 2, which is slot 2.
		page = (page % 3 + 3) % 3;
		ImageView iView = mapView.get(page);
		return iView;
	}

	/**
	 * 将布局移动到他应该在位置
	 */
	private void layoutView(int screen) {
		// With a width of 1080, getTWidth is 980, so page 1 is laid out at 1030..1960 and scrolled
		// to 955; the window 955..2035 leaves a 75-px gap on each side and shows 25 px of pages 0
		// and 2.
		if(showFlag ==1){
			getView(screen).layout(( getTWidth()) * screen + margin , 0,
					( getTWidth()) * (screen + 1),  getHeight());
		}else{
		getView(screen).layout(getTargetWidth(screen), 0,
				getTargetWidth(1 + screen), getHeight());
		}

	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child is measured with the group's own specs, so every page gets the same
			// constraints as the whole view.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the current page and its neighbours are placed, because every other page number
		// shares one of these three views.
		layoutView(mCurScreen - 1);
		layoutView(mCurScreen);
		layoutView(mCurScreen + 1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Page targets depend on the width, so the scroll position is recomputed after each
		// resize.
		scrollTo(getTargetWidth(mCurScreen), 0);
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true while the animation runs, and the postInvalidate keeps
		// requesting frames until it ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public int getTargetWidth(int page) {
		if(showFlag ==1){
			// Page n starts at getTWidth()*n + margin, so scrolling half a margin before
			// getTWidth()*n centres it with 1.5 margins (75 px) free on each side.
			return getTWidth()* page - margin/2;
		}
		return (getWidth() + padding) * page;
	}
	
	public int getTWidth(){
		return (getWidth() - margin*2); 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mVelocityTracker == null) {
			// The tracker is obtained at the first event and recycled at ACTION_UP, so one tracker
			// spans one gesture.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			/**
			 * 如果动画还在进行则停止
			 */
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls the content toward later
			// pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			/**
			 * 手指滑动 时跟着移动
			 */
			break;
		case MotionEvent.ACTION_UP:
			/**
			 * 如果速度快则切换页面, 否则 向还差 屏幕 减少
			 * */
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Units of 1000 give pixels per second, the scale of SNAP_VELOCITY; a positive
			// velocity means the finger moved right, which reveals the previous page.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();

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
			break;
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.e("mg", "dispatchTouchEvent...");
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			// The request is made on every down, so the parent cannot take the gesture before its
			// direction is known.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			Log.e("mg", "isCanMove :" + isCanMove(ev));
			if (isCanMove(ev)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				// Once the motion is more vertical, the content snaps back to the current page and
				// the parent may intercept, for example to scroll vertically.
				moveSelf();
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public boolean isCanMove(MotionEvent ev) {
		// Distances are measured from the ACTION_DOWN point, not the previous move, and equal
		// distances count as horizontal.
		float mX = Math.abs(ev.getX() - mLastX);
		float mY = Math.abs(ev.getY() - mLastY);
		if (mY > mX) {
			return false;
		} else {
			return true;
		}
	}
	
}
