/*
 * RecyclerView laid out by a vertical LinearLayoutManager that can report whether its list is
 * scrolled to the very top. It implements ILoadMoreHandler with empty methods, so it never
 * requests more data.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class MyRecyclerView extends RecyclerView implements ILoadMoreHandler{
	
	private LinearLayoutManager layoutM;

	public MyRecyclerView(Context context) {
		// This constructor installs no layout manager or scroll listener; only the constructors
		// that take attributes call initProperty.
		super(context);

	}
	
	
	public MyRecyclerView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		setOnScrollListener(new MyOnScrollListener());
		setHasFixedSize(true);
		initProperty(context);
	}
	public MyRecyclerView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
		setOnScrollListener(new MyOnScrollListener());
		setHasFixedSize(true);
		initProperty(context);
	}
	private void initProperty(Context context) {
		layoutM = new LinearLayoutManager(context);
		layoutM.setOrientation(LinearLayoutManager.VERTICAL);
		setLayoutManager(layoutM);
	}


	@Override
	public void onLoad() {
		
	}

	/**
	 * 于头部是否显示.
	 */
	public boolean isTop() {
		
		// When the first visible position is 0, child 0 is that item; it counts as the top only if
		// its top edge sits at the view's top, so a partly scrolled first row returns false.
		int index = layoutM.findFirstVisibleItemPosition();
		if(index == 0)
		{
			//当前可以看到的View
			View v = getChildAt(index);
			if(v.getTop() == 0)
			{
				return true;
			}
		}
		return false;
		
	}


	@Override
	public void changeIsLoad(boolean isLoad) {

	}


	@Override
	public void setNextUrl(String nextUrl) {
	
	}


	@Override
	public void setILoadMoreData(ILoadMoreData iload) {
		
	}
	
	class MyOnScrollListener extends RecyclerView.OnScrollListener
	{
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			
			super.onScrolled(recyclerView, dx, dy);
		}
		
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView,
				int newState) {
			
			super.onScrollStateChanged(recyclerView, newState);
		}
		
	}
}
