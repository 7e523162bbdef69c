/*
 * Extends the header-and-footer grid by being its own scroll listener. Scroll-state changes go to
 * the IHeadGridView callback, and reaching the last item calls loadMoreData once for each time
 * changeLoadMore(true) arms it.
 */
package com.bratevel.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * A grid with a header above it that reports its scroll state and asks for more data at its end.
 */
public class HeaderGridView extends GridViewWithHeaderAndFooter implements AbsListView.OnScrollListener {

	public interface IHeadGridView {
		void onScrollStateChanged(int scrollState);

		void loadMoreData();
	}

	private IHeadGridView iHeadGridView;
	private boolean isLoadMore = false;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setIHeadGridView(IHeadGridView iHeadGridView) {
		this.iHeadGridView = iHeadGridView;
	}

	/** Whether reaching the end asks for more; it is off again once asked, until set. */
	public void changeLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (iHeadGridView != null) {
			iHeadGridView.onScrollStateChanged(scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with 20 items, first visible 14 and 6 visible, 14 + 6 >= 20 fires. An empty
		// grid never fires.
		if (isLoadMore && iHeadGridView != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// The flag is cleared before the call because onScroll keeps firing while the end
			// stays visible. Another request needs changeLoadMore(true) again.
			isLoadMore = false;
			iHeadGridView.loadMoreData();
		}
	}
}
