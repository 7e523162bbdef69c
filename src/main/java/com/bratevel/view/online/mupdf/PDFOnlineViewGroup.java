/*
 * Pages through an online PDF preview horizontally, reusing three PDFOnlineReaderView children for
 * the previous, current and next page. A page index maps to a child by index modulo 3, and each
 * child is positioned at index times the group width, so the scroll offset alone picks the visible
 * page. Touches scroll the group until the current child reports it has reached an edge of its
 * zoomed content. The child then keeps the gesture, and a velocity and distance test on release
 * snaps to a neighbouring page or back. Each page gets a preview bitmap decoded from the file path
 * the subclass supplies. A full render through the subclass's MuPDFCore for the current page is
 * debounced by 300 ms and kept per page in mPDFLists.
 */
package com.bratevel.view.online.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.handler.mupdf.PDFBitmapHolder;
import com.bratevel.handler.mupdf.PDFHDPageBean;

import java.util.List;
import java.util.WeakHashMap;

public abstract class PDFOnlineViewGroup  extends ViewGroup implements PDFOnlineReaderView.IRedraw{

    /**
     * Minimum horizontal fling speed in pixels per second, measured on ACTION_UP with
     * computeCurrentVelocity(1000), needed to change page.
     */
    private final int SNAP_VELOCITY = 100;
    private Scroller mScroller;
    //滑动速率
    private VelocityTracker velocityTracker;
    //上一次触摸的X坐标
    private int lastX;
    //当前显示第几页
    private int mCurScreen = 0;
    //总共页数
    private int total = 1;

    /**
     * Holds the three child views under keys 0, 1 and 2; getView turns a page index into one of
     * these keys.
     */
    private SparseArray<View> mapView = new SparseArray<View>(3);

    /**
     * Boxed page number of the last queued full-render message; the same object is passed to
     * removeMessages to drop that message when a newer page is queued.
     */
    private Integer oldPage = 0;

    /**
     * Set through the IRedraw callbacks when the current child asks the group to move; cleared on
     * ACTION_UP, and while set, every move is intercepted.
     */
    private boolean isMoveLeft = false;

    private boolean isMoveRight = false;

    public void notificationLoadComplete(int index) {
        setPreviewBmpToView(index);
    }

    /**
     * True only for the current page or one of its direct neighbours (distance -1, 0 or 1), the
     * pages that own a child slot.
     */
    public synchronized boolean checkValidate(int index) {
        int distance =  mCurScreen - index;
        if (Math.abs(distance) < 2) {
            return true;
        }
        return false;
    }


    /**
     * True when index is the current page and no MuPDFCore is stored for it yet.
     */
    public synchronized boolean checkCurrPage(int index){
        if (index == mCurScreen && mPDFLists.get(index) == null) {
            return true;
        }
        return false;
    }

    /**
     * Valid page indexes run from 0 to total - 1.
     */
    private boolean checkPageOk(int page){
        if(page>-1 && page<total){
            return true;
        }
        return false;
    }

    public PDFOnlineViewGroup(Context context) {
        super(context);
        init(context);
    }


    /**
     * 初始化
     * @param context
     */
    private void init(Context context) {
        mScroller = new Scroller(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Created in the order previous, current, next, and stored under keys 0, 1 and 2 to match
        // the modulo mapping in getView.
        PDFOnlineReaderView prev = new PDFOnlineReaderView(context);
        PDFOnlineReaderView curr = new PDFOnlineReaderView(context);
        PDFOnlineReaderView next = new PDFOnlineReaderView(context);
        addView(prev , params);
        addView(curr , params);
        addView(next , params);
        mapView.put(0, prev);
        mapView.put(1, curr);
        mapView.put(2, next);
        prev.setIRedraw(this);
        curr.setIRedraw(this);
        next.setIRedraw(this);
    }

    //第index页
    //共total页
    public void openPage(int index, int total) {
        this.total = total;
        // Tasks are cancelled before the data they use is cleared, both for the pages shown until
        // now, and the views are laid out before pages load into them.
        cancelLoadNormal();
        cancelLoadHd();
        clearAllViewData();
        mCurScreen = index;
        requestLayout();
        loadPage();
    }

    public void clearAllViewData(){
        mBitmapCache.clear();
        clearData(mCurScreen , true);
        clearData(mCurScreen - 1 , true);
        clearData(mCurScreen + 1 , true);
    }

    public void loadPage(){
        setPageSize(mCurScreen);
        loadNormalBitmap(mCurScreen);
        setPageSize(mCurScreen - 1);
        setPageSize(mCurScreen + 1);

    }

    private boolean isIntercept = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Movement is tracked here because ACTION_DOWN and ordinary moves reach the child first;
        // once this returns true, the rest of the gesture goes to onTouchEvent.
        isIntercept = super.onInterceptTouchEvent(ev);
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) ev.getX();
                stopScroller();
                break;
            case MotionEvent.ACTION_MOVE:
                stopScroller();
                // A child that has already asked the group to move keeps losing the gesture to the
                // group until release.
                if (isMoveLeft || isMoveRight) {
                    isIntercept = true;
                    break;
                }
                // An unzoomed page gives up a single-finger drag once it passes 5 px horizontally;
                // zoomed pages keep it so they can pan.
                if (!getZoom() && ev.getPointerCount() == 1  && Math.abs(ev.getX() - lastX) > 5) {
                    isIntercept = true;
                    break;
                }
                lastX = (int) ev.getX();
                break;
            // Falls through to ACTION_CANCEL, so only the up event clears isSetLastX.
            case MotionEvent.ACTION_UP:
                isSetLastX = false;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return isIntercept;
    }

    //是否放大
    public boolean getZoom() {
           // Reads the zoom state of the child holding mCurScreen.
           return ((PDFOnlineReaderView) getView(mCurScreen)).isZoom();
    }

    /**
     * The clamp keeps scrollX between 0 and width * (total - 1); with width 1080 and total 10 the
     * limit is 9720, and with total 1 the group cannot scroll.
     */
    @Override
    public void scrollTo(int x, int y) {
        //滚动范围限制在第一页与最后一页之间
        super.scrollTo(Math.max(0, Math.min(x, getWidth() * (total - 1))), y);
    }

    /**
     * Records that the last move was handed to the child, so ACTION_UP goes to the child and the
     * group then snaps back to the current page.
     */
    private boolean isNoHandler = false;

    /**
     * Makes sure the child's lastX is seeded only once per gesture, at the first move handed to
     * it.
     */
    private boolean isSetLastX = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = lastX - event.getX();
                // moveX is positive when the finger moves left. The group scrolls itself only
                // while it is offset left of the current page's resting position; otherwise the
                // child gets the move.
                if (isMoveLeft && moveX > 0) {
                    if (isCanMoveLeft()) {
                        // Limits the step so scrollX never passes getLocalX() and the group stops
                        // at the current page instead of overshooting.
                        int temp = (int) Math.min(moveX, getLocalX()
                                - getScrollX());
                        scrollBy(temp, 0);
                        isNoHandler = false;
                    } else {
                        // The child needs a starting x before it can take over the drag from the
                        // group.
                        setViewLastX(event);
                        handlerTouch(event);
                        isNoHandler = true;
                    }
                } else if (isMoveRight && moveX < 0) {
                    if (isCanMoveRight()) {
                        int temp = (int) Math.max(moveX, getLocalX()
                                - getScrollX());
                        scrollBy(temp, 0);
                        isNoHandler = false;
                    } else {
                        setViewLastX(event);
                        isNoHandler = true;
                        handlerTouch(event);
                    }
                } else {
                    // Free drag with no child request; lastX is updated here so each move scrolls
                    // only by its own delta.
                    if (!animTask) {
                        scrollBy((int) moveX, 0);
                        lastX = (int) event.getX();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                //进行滑动速度跟踪
                velocityTracker.computeCurrentVelocity(1000);
                //获取滑动速度
                int xVelocity = (int) velocityTracker.getXVelocity();
                //滑动的距离
                int distance = Math.abs(getScrollX() - getLocalX());
                //评判是否向右滑动或者向左滑动
                if (isNoHandler) {
                    // The child ends its own gesture before the group snaps back. Otherwise, a
                    // positive velocity means the finger moved right, so moveLeft shows the
                    // previous page. The drag must also exceed a fifth of the width, for example
                    // 216 px at a width of 1080.
                    handlerTouch(event);
                    moveSelf();
                } else if (xVelocity > SNAP_VELOCITY
                        && distance > getWidth() / 5) {
                    // A zoomed child also receives the up event so it can finish its own touch
                    // handling.
                    moveLeft();
                    if (getZoom()) {
                        handlerTouch(event);
                    }
                } else if (xVelocity < -SNAP_VELOCITY
                        && distance > getWidth() / 5) {
                    moveRight();
                    if (getZoom()) {
                        handlerTouch(event);
                    }
                } else {
                    moveSelf();
                    if (isMoveLeft || isMoveRight) {
                        handlerTouch(event);
                    }
                }
                isNoHandler = false;
                isMoveLeft = false;
                isMoveRight = false;
                // An intercepted gesture's up comes here only, not to onInterceptTouchEvent.
                isSetLastX = false;
                // The tracker is recycled after each gesture and obtained again on the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    public void setViewLastX(MotionEvent event) {
        PDFOnlineReaderView view = (PDFOnlineReaderView) getView(mCurScreen);
        // Repeated moves in one gesture do not reset the child's start point.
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

    /**
     * 根据当前屏幕 获取正常情况下 localX的值
     *
     * @return
     */
    public int getLocalX() {
        // Resting scroll offset of the current page; page 3 at width 1080 rests at 3240.
        return getWidth() * mCurScreen;
    }

    /**
     * 当前view是左边 是否可以滑动。
     *
     * @return
     */
    public boolean isCanMoveLeft() {
        // True while the group shows part of the previous page, so a leftward finger move should
        // first bring the current page back into place.
        if (getScrollX() < getWidth() * mCurScreen) {
            return true;
        }
        return false;
    }

    /**
     * 当前view是右边 是否可以滑动
     *
     * @return
     */
    public boolean isCanMoveRight() {
        if (getScrollX() > mCurScreen * getWidth()) {
            return true;
        }
        return false;
    }


    public void moveRight() {
        // At the last page the index stays and a short toast is shown; startAnimation still runs,
        // so the group snaps back to that page.
        if (mCurScreen >= total - 1) {
            Toast.makeText(getContext(),
                    "在线试读只能阅读" + (total - 1) + "页", Toast.LENGTH_SHORT)
                    .show();
        } else {
            mCurScreen++;
            handlerNext();
        }
        // Called even when the page did not change, so every release ends with the group aligned
        // on a page.
        startAnimation(mCurScreen);
        showPage(mCurScreen);
    }



    public void moveLeft() {
        if (mCurScreen > 0) {
            mCurScreen--;
            handlerPrevious();

        }
        startAnimation(mCurScreen);
        showPage(mCurScreen);
    }

    public void loadNormalBitmap(int zoomId){
        // Debounces fast page turns: only the most recently queued page can still start a full
        // render after 300 ms.
        myHandler.removeMessages(0, oldPage);
        oldPage = zoomId;
        // The message holds the same Integer as oldPage, which removeMessages matches by identity.
        Message msg = myHandler.obtainMessage(0, oldPage);
        myHandler.sendMessageDelayed(msg, 300);
    }

    private boolean isCheckCurrPageViewIsEmp(int zoomId){
        return ((PDFOnlineReaderView) getView(zoomId)).isEmp();
    }


    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int targetPage = (Integer) msg.obj;
                    // Skipped if the user has since moved on, or if the child's isEmp reports
                    // true.
                    if (targetPage == mCurScreen) {
                        if (isCheckCurrPageViewIsEmp(targetPage)) {
                            return;
                        }
                        startLoadTask(targetPage, getRectF(targetPage));
                    }
                    break;
            }
        }
    };

    private void handlerPrevious() {
        // After mCurScreen drops, the slot that held the old next page is reused for the new
        // previous page. It is moved, cleared of the old next page and its core, given a preview,
        // and the current page's full load is queued.
        layoutView(mCurScreen - 1);
        clearData(mCurScreen + 2,false);
        setPageSize(mCurScreen - 1);
        loadNormalBitmap(mCurScreen);
        cancelLoadHd();
    }

    private void handlerNext() {
        // Moving from page 5 to 6 reuses slot 1 (7 % 3), which held page 4. It is placed at page
        // 7, page 4's view data and core are cleared, and page 7 gets a preview.
        layoutView(mCurScreen + 1);
        clearData(mCurScreen - 2,false);
        setPageSize(mCurScreen + 1);
        loadNormalBitmap(mCurScreen);
        cancelLoadHd();
    }


    private void clearData(int zoomId , boolean recycle){
        ((PDFOnlineReaderView) getView(zoomId)).clearData(recycle);
        // Drops this page's stored core so that startLoadTask asks getMuPDFCore again the next
        // time it loads the page.
        MuPDFCore mCore = mPDFLists.get(zoomId);
        recycleMuPDFCore(mCore);
        mPDFLists.remove(zoomId);
    }

    private void moveSelf() {
        //回到自身 手指松开时
        startAnimation(mCurScreen);
    }

    //当前图片滑动
    private void startAnimation(int targetId) {
        // Animates over 500 ms from the current scrollX to the target page; if the group is
        // already there, nothing is started.
        if (getScrollX() != targetId * getWidth()) {
            int delta = targetId * getWidth() - getScrollX();
            mScroller.startScroll(getScrollX(), 0, delta, 0, 500);
            postInvalidate();// 刷新itemView
        }
    }

    private boolean animTask = false;

    public void computeScroll() {

        // 判断Scroller是否执行完毕：
        if (mScroller.computeScrollOffset()) {
            // Uses the clamping scrollTo override, so an animation never leaves the page range.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // 通知View重绘-invalidate()->onDraw()->computeScroll()
            postInvalidate();
        }

        // Clears animTask only when the group rests exactly on the current page's offset.
        if (getLocalX() == getScrollX()) {
            animTask = false;
        }
    }

    public void recycleMuPDFCore(MuPDFCore mCore) {
        try {
            mCore = null;
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
    }


    private void stopScroller() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    private WeakHashMap<Integer , PDFBitmapHolder> mBitmapCache = new WeakHashMap<Integer, PDFBitmapHolder>();

    private SparseArray<MuPDFCore> mPDFLists = new SparseArray<MuPDFCore>();

    private void setPageSize(int page) {
        if(!checkPageOk(page)){
            return;
        }
        setPreviewBmpToView(page);
    }

    public PDFBitmapHolder getPDFBitmapHolder(int id) {
        // Entries live only while a PDFBitmapHolder key is strongly held, because the map is a
        // WeakHashMap, and they are cleared on openPage and detach.
        return mBitmapCache.get(id);
    }

    public Bitmap getBitmap(int zoomId) {
        return getPDFBitmapHolder(zoomId) == null ? null:getPDFBitmapHolder(zoomId).getBitmap();
    }

    public PointF getPointF(Bitmap bmp) {
        if (bmp != null) {
            PointF size = new PointF(bmp.getWidth(), bmp.getHeight());
            return size;
        }
        return null;
    }

    /**
     * 获取页面显示区域
     *
     * @return
     */
    private RectF getRectF(int page) {
        return ((PDFOnlineReaderView) getView(page)).getPageRectF();
    }

    private void setPreviewBmpToView(int page) {
        PDFBitmapHolder phd = getPDFBitmapHolder(page);
        if (phd == null) {
            phd = decodePDFHolder(page);
        }
        if (phd != null) {
            PointF size = getPointF(phd.getBitmap());
            RectF rf = getPageRectF(size);
            ((PDFOnlineReaderView) getView(page)).setPage(page, rf, getWidth(), getHeight());
            ((PDFOnlineReaderView) getView(page)).setPreviewPDFBp(phd);
        }
    }




    private View getView(int zoomId){
        // Adding the slot count first lets index -1 map to slot 2, for example when page 0 asks
        // for its previous neighbour.
        return mapView.get((zoomId+mapView.size()) % mapView.size());
    }

    public void startLoadTask(int zoomId , RectF rectF){
        cancelLoadNormal();
        // An empty rect means the child has no page area yet, so no render is started.
        if(rectF.isEmpty()){
            return;
        }
        MuPDFCore mCore = mPDFLists.get(zoomId);
        // The core is created lazily through the subclass and kept per page until clearData
        // removes it.
        if(mCore == null){
            mCore = getMuPDFCore(zoomId);
            mPDFLists.put(zoomId, mCore);
        }
        if(mCore!=null){
            ((PDFOnlineReaderView) getView(zoomId)).setMuPDFCore(mCore);
            ((PDFOnlineReaderView) getView(zoomId)).startLoadTask();
        }
    }


    public abstract MuPDFCore getMuPDFCore(int page);
    public abstract String getFilePath(int page);


    //根据页码的文件生成预览图
    protected PDFBitmapHolder decodePDFHolder(int page) {
        // Returns null when the subclass has no file for the page or the file cannot be decoded,
        // and the caller then leaves the view unchanged.
        String path = getFilePath(page);
        if(path == null){
            return null;
        }
        Bitmap bmp = getBitmap(path);
        if(bmp == null){
            return null;
        }
        PDFBitmapHolder pdf = new PDFBitmapHolder();
        pdf.setBitmap(bmp);
        return pdf;
    }

    public Bitmap getBitmap(String filePath) {
        try {
            // Errors such as running out of memory while decoding are caught and turned into a
            // null bitmap.
            return BitmapFactory.decodeFile(filePath);
        } catch (Error e) {
            e.printStackTrace();
            return null;
        }
    }


    private void layoutView(int index) {
        // Places the slot at its page's horizontal offset; an index outside 0 to total - 1 gets an
        // empty frame, so nothing shows before the first page or after the last.
        if (index >= 0 && index < total) {
            getView(index).layout(getWidth() * index, 0,getWidth() * (1 + index), getHeight());
        } else {
            getView(index).layout(0, 0, 0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        // Each child gets the group's own measure specs, so each one is as large as the group.
        for(int i=0;i<count;i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        final int count = getChildCount();
        // The first pass puts the children side by side; the layoutView calls that follow move
        // them to the offsets of the current window of pages.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth,
                        child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
        layoutView(mCurScreen - 1);
        layoutView(mCurScreen);
        layoutView(mCurScreen + 1);
        // if not this line ,the scrollX equals zero
        scrollTo(mCurScreen * getWidth(), 0);

    }



    //通过 PointF 生成适合屏幕的RectF对象
    public RectF getPageRectF(PointF size) {
        // The returned rect always starts at the origin and only carries the fitted size.
        RectF rt = new RectF();
        Point newSize = getNormalSize(size);
        rt.set(0, 0, newSize.x, newSize.y);
        return rt;
    }

    private Point getNormalSize(PointF size) {
        // Fits the page inside the view while keeping its aspect ratio: a 600x800 page in
        // 1080x1920 gets scale min(1.8, 2.4) = 1.8, giving 1080x1440.
        float mSourceScale = Math.min(getWidth() / size.x, getHeight() / size.y);
        Point newSize = new Point((int) (size.x * mSourceScale),(int) (size.y * mSourceScale));
        return newSize;
    }


    public abstract void showOrHideMenu();

    public abstract void showPage(int index);

    @Override
    public void showOrhideView() {
        showOrHideMenu();
    }

    @Override
    public void moveLeft(int tx) {
        // IRedraw callback from a child; only the flag is used, and the offset argument is ignored
        // here.
        isMoveLeft = true;
    }

    @Override
    public void moveRight(int tx) {
        isMoveRight = true;
    }


    /**
     * 取消正常的task
     */
    public void cancelLoadNormal(){
        ((PDFOnlineReaderView) getView(mCurScreen)).cancelNormalTask();
    }

    @Override
    public void cancelLoadHd() {
        ((PDFOnlineReaderView) getView(mCurScreen)).cancelLoadHd();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelLoadNormal();
        cancelLoadHd();
        // Drops any pending debounced render so that none fires after detach.
        myHandler.removeMessages(0);
        mBitmapCache.clear();
    }

    /**
     * 下一页和上一页的回收工作
     */
    private void recyclePreviewOrNext(int currentPage){
        ((PDFOnlineReaderView) getView(currentPage - 1)).recycleHdData();
        ((PDFOnlineReaderView) getView(currentPage + 1)).recycleHdData();
    }

    //高清图任务
    public void startLoadHdTask(int currentPage, Rect targetRect, int pageW, int pageH){
        // Before new HD work, cancels the current view's HD task and frees HD data in both
        // neighbouring slots.
        cancelLoadHd();
        recyclePreviewOrNext(currentPage);
    }


    public void recycleLs(List<PDFHDPageBean> lists) {
        if (lists != null) {
            // Each element's dropHDPageBean is called; a null list does nothing.
            for (PDFHDPageBean hd : lists) {
                hd.dropHDPageBean();
                hd = null;
            }
        }
        lists = null;
    }

    @Override
    public void loadraw(Rect pageSliceBounds, int pageW, int pageH, int currentPage) {
        // A child's HD redraw request is forwarded with its page and slice bounds.
        startLoadHdTask(currentPage, pageSliceBounds, pageW, pageH);
    }



}
