/*
 * A generic BaseAdapter base that keeps its rows in one list and redraws the list view whenever
 * setData swaps the list or appendData adds to it. Subclasses build their rows through
 * getInflater.
 */
package com.bratevel.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the list adapters: holds the rows, which setData replaces and appendData extends.
 */
public abstract class RootAdapter<T> extends BaseAdapter {
	protected Context mContext;
	private LayoutInflater mInflater;
	private List<T> mData;

	public RootAdapter(Context context, List<T> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	public Context getContext() {
		return mContext;
	}

	protected LayoutInflater getInflater() {
		return mInflater;
	}

	public List<T> getData() {
		return mData;
	}

	public void setData(List<T> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public void appendData(List<T> data) {
		// Lets appendData work on an adapter built with null data. Otherwise the list passed to
		// the constructor or setData is kept as given, so appending adds to that same list.
		if (mData == null) {
			mData = new ArrayList<T>();
		}
		mData.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, which keeps the view from asking getItem for any row.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
