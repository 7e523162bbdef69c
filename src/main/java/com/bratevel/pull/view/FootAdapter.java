/*
 * List adapter base for grids that pads the item count to whole rows and adds one trailing footer
 * cell for pull-up loading. getCount adds the padding and the footer, and getView returns the
 * footer for the last position. The subclass builds all other cells, and padding cells are passed
 * through clearView.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bratevel.magsdk.R;

import java.util.List;

public abstract class FootAdapter<T> extends BaseAdapter {

	protected LayoutInflater mInflater;
	private Context mContext;
	private List<T> mData;

	// 底部是否灰置。
	private boolean footerViewEnable = true;
	// 底部上拉加载的view
	private View footView;

	public FootAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public List<T> getData() {
		return mData;
	}

	public void setData(List<T> data) {
		mData = data;
		this.notifyDataSetChanged();
	}

	/**
	 * 追加数据
	 * 
	 * @param data
	 */
	public void appendData(List<T> data) {
		// Requires setData to have been given a list that supports addAll.
		mData.addAll(data);
		this.notifyDataSetChanged();
	}

	protected final LayoutInflater getInflater() {
		return mInflater;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setFooterViewEnable(boolean footerViewEnable) {
		this.footerViewEnable = footerViewEnable;
		// The footer view is inflated only here, so until this is called with true getView never
		// returns it, even though footerViewEnable starts true.
		if (footerViewEnable && footView == null) {
			footView = LayoutInflater.from(mContext).inflate(
					R.layout.bratevel_refresh_footer_view, null);
		}
	}

	/**
	 * 子类重写，一行显示多少条
	 */
	public abstract int getColumns();

	/**
	 * 获取实际条数
	 */
	public int getItemSize() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public int getCount() {

		int size = getItemSize();
		int columns = getColumns();
		int tempValue = 0;
		if (footerViewEnable) {
			// Example: 5 items and 3 columns give 5 % 3 = 2, so 1 padding cell plus 1 footer makes
			// 7; position 5 is cleared and position 6 is the footer. getColumns must not return 0,
			// or the modulo throws ArithmeticException.
			if (size % columns == 0) {
				tempValue = 0;
			} else {
				tempValue = columns - (size % columns);
			}
			tempValue = tempValue + 1;
			return size + tempValue;
		} else {
			return size;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (footerViewEnable && footView != null) {
			// 当前是最后一个时显示footView
			if (position == getCount() - 1) {
				AbsListView.LayoutParams pl = new AbsListView.LayoutParams(720,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				footView.setLayoutParams(pl);
				return footView;
			}
		}
		boolean isRecycle = false;
		// A recycled footer is not handed to the subclass as a reusable cell.
		if (convertView != null && convertView != footView) {
			isRecycle = true;
		} else {
			isRecycle = false;
		}

		convertView = getView(position, convertView, parent, isRecycle);

		// 数据不满一行。
		if (position > getItemSize() - 1) {
			return clearView(convertView);
		}
		return convertView;
	}

	public abstract View getView(int position, View convertView,
			ViewGroup parent, boolean isRecycle);

	public abstract View clearView(View converview);

}
