/*
 * A single-method callback; the grid passes it the next url it was given through setNextUrl.
 */
package com.bratevel.pull.view;

/**
 * Called by a list that reached its end, with the url of the next page.
 */
public interface ILoadMoreData {
	public void onLoadMore(String nextUrl);
}
