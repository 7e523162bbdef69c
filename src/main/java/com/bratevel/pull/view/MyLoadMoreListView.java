/*
 * ListView that asks ILoadMoreData for the next page whenever a scroll brings the last row, footer
 * included, into view while a next URL is set. It registers itself as its own scroll listener and
 * forwards events to any listener set by callers. setNextUrl decides both whether loading is
 * allowed and whether the footer shows.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bratevel.magsdk.R;

public class MyLoadMoreListView extends ListView implements AbsListView.OnScrollListener,ILoadMoreHandler{

	
	private AbsListView.OnScrollListener mScrollListener;
	private ILoadMoreData iload;
	//是否开启另加载数据
	private boolean isLoad = false;
	private String nextUrl = null;
	private View footView;
	private int mTotalItemCount;
	
	public MyLoadMoreListView(Context context)
	{
		super(context);
		initProperty();
	}
	
	public MyLoadMoreListView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		initProperty();
	}
	
	private void initProperty()
	{
		// Calls super because the override below only stores the caller's listener.
		super.setOnScrollListener(this);
		initFootView();
	}
	
	private void initFootView()
	{
		View view = LayoutInflater.from(getContext()).inflate(R.layout.bratevel_refresh_footer_view, null);
		footView = view.findViewById(R.id.xlistview_footer_parant_ll);
		addFooterView(view);
		
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {	
		mScrollListener = l;
	}

	@Override
	public void setILoadMoreData(ILoadMoreData iload) {
		this.iload = iload;
	}

	@Override
	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
		// isLoad is true only when nextUrl is non-empty; the footer row is shown in that case and
		// hidden otherwise.
		isLoad = !isNextUrl();
		
		if(!isNextUrl())
		{
			footView.setVisibility(VISIBLE);
		}
		else
		{
			footView.setVisibility(GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(mScrollListener != null)
		{
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		mTotalItemCount = totalItemCount;
		if(mScrollListener != null)
		{
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
		// Runs on every scroll callback, so each callback while the last row is visible can
		// request again until changeIsLoad(false) or an empty URL clears isLoad.
		onLoad();
	}

	@Override
	public void onLoad() {
		
		//判断是否有下条数据
		if(iload != null && isLoad && getLastVisiblePosition()==mTotalItemCount-1){
			iload.onLoadMore(nextUrl);
		}
	}

	@Override
	public void changeIsLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}
	public boolean isNextUrl() {
		return TextUtils.isEmpty(nextUrl);
	}
}
