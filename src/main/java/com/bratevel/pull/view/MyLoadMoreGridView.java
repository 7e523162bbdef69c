/*
 * Asks for the next page when the last item shows. setNextUrl arms loading and stores the url,
 * every onScroll checks the position, and onLoadMore receives the stored url.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * The GridView counterpart of MyLoadMoreListView; its adapter (FootAdapter) draws the footer cell.
 */
public class MyLoadMoreGridView extends GridView implements AbsListView.OnScrollListener, ILoadMoreHandler {

	private AbsListView.OnScrollListener mScrollListener;
	private ILoadMoreData iload;
	private boolean isLoad = false;
	private String nextUrl = null;
	private int mTotalItemCount;

	public MyLoadMoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is called because this class's own setOnScrollListener only stores the outside
		// listener.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// The outside listener is kept and called from inside, so setting one does not replace the
		// paging check.
		mScrollListener = l;
	}

	@Override
	public void setILoadMoreData(ILoadMoreData iload) {
		this.iload = iload;
	}

	@Override
	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
		// A null or empty url turns loading off, which stops requests after the last page.
		isLoad = !TextUtils.isEmpty(nextUrl);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		onLoad();
	}

	@Override
	public void onLoad() {
		// The check repeats on every scroll event while the end is visible. Calling
		// changeIsLoad(false) is what prevents repeated requests for the same page.
		if (iload != null && isLoad && getLastVisiblePosition() == mTotalItemCount - 1) {
			iload.onLoadMore(nextUrl);
		}
	}

	@Override
	public void changeIsLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}
}
