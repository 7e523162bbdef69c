/*
 * Contract for views that ask an ILoadMoreData for the next page, given that page's URL.
 */
package com.bratevel.pull.view;

/**Loadmore 的 handler管理器，特别处理
 *
 */
public interface ILoadMoreHandler {
	//设置监听
	public void setILoadMoreData(ILoadMoreData iload);
	
	public void setNextUrl(String nextUrl);
	
	public void onLoad();
	
	public void changeIsLoad(boolean isLoad);
}
