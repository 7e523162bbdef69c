/*
 * RecommendFragment shows recommended magazine issues in a three-column grid inside a
 * pull-to-refresh view. It loads through loadInfoEntryBeanTask with ConstantUtil.NEWEST; flag 0
 * replaces the data and flag 1 appends the page at a next URL, as the ranked list does. The first
 * load starts in onCreate. The inner OverDueAdapter fills grid cells through a view holder, and
 * each cell opens the magazine detail screen with the item's magazineId. The grid footer starts
 * disabled and is switched on only when a load returns a non-empty next URL. The root view is
 * inflated once and detached from its old parent in onDestroyView for reuse.
 */
package com.bratevel.doolandbasesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.bean.InfoEntryBean;
import com.bratevel.common.bean.InfoEntrySubBean;
import com.bratevel.common.manager.LoadDataManager;
import com.bratevel.common.util.ConstantUtil;
import com.bratevel.common.util.OpenTargetActivityUtils;
import com.bratevel.magsdk.R;
import com.bratevel.pull.view.FootAdapter;
import com.bratevel.pull.view.MyLoadMoreGridView;
import com.bratevel.pull.view.PullToRefreshView;

public class RecommendFragment extends Fragment {
	private PullToRefreshView view;
	private View rootView;
	private MyLoadMoreGridView mGridView;
	private OverDueAdapter mAdapter;
	private AsyncTask<Void, Void, InfoEntryBean> loadInfoEntryBeanTask;
	private LoadDataManager lManager;
	private Activity act;
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
		lManager = LoadDataManager.getInstance(act);
		// The first load starts at creation, before the grid and adapter exist.
		loadInfoEntryBeanTask(0, "0",ConstantUtil.NEWEST);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept from the latest onCreateView call even when the cached rootView is reused.
		this.inflater = inflater;
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.bratevel_fragment_recommend,
					null);
			initView();
		}
		return rootView;
	}

	private void initView() {
		view = (PullToRefreshView) rootView.findViewById(R.id.pulltorefresh);
		view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadInfoEntryBeanTask(0, "0",ConstantUtil.NEWEST);
			}

			@Override
			public void onLoadMore(String nexturl) {
				loadInfoEntryBeanTask(1, nexturl,ConstantUtil.NEWEST);
			}

		});
		view.onLoadMoreComplete("");
		mGridView = (MyLoadMoreGridView) rootView
				.findViewById(R.id.fm_recommend_gridview);
		mGridView.setOnScrollListener(BitmapLoadUtil
				.getPauseOnScrollListener(mGridView));
		mAdapter = new OverDueAdapter(getActivity());
		// The footer stays hidden until a load reports that more pages exist.
		mAdapter.setFooterViewEnable(false);
		mGridView.setAdapter(mAdapter);
		// 延迟展开下拉刷新视图
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.openView();
			}
		}, 100);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(rootView!=null){
			ViewGroup parent=(ViewGroup)rootView.getParent();
			parent.removeView(rootView);
		}
	}

	public void loadInfoEntryBeanTask(final int flag, final String idUrl,
			final String type) {
		// Cancelling first ensures only the newest request can reach onPostExecute.
		cancelLoadInfoEntryBeanTask();
		loadInfoEntryBeanTask = new AsyncTask<Void, Void, InfoEntryBean>() {

			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				InfoEntryBean entryBean = null;
				// Unknown flags leave entryBean null, which onPostExecute treats like a failed
				// request.
				switch (flag) {
				case 0:
					entryBean = lManager.getNewInfoEntryBean(idUrl, type);
					break;
				case 1:
					entryBean = lManager.getMoreInfoEntryBean(idUrl);

					break;

				default:
					break;
				}
				return entryBean;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				view.onRefreshComplete();
			}

			@Override
			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				if (isCancelled()) {
					return;
				}
				view.onRefreshComplete();
				// A null result or a non-1 status keeps the grid's current items.
				if (result != null && result.status == 1) {// 请求成功
					switch (flag) {
					case 0:
						mAdapter.setData(result.ibLists);
						break;
					case 1:
						mAdapter.appendData(result.ibLists);
						break;
					default:
						break;
					}
				}
				String nextUrl = (result == null ? null : result.nexturl);
				view.onLoadMoreComplete(nextUrl);
				// The footer follows the next URL: for example, null or "" disables it, and any
				// non-empty URL enables it.
				mAdapter.setFooterViewEnable(!TextUtils.isEmpty(nextUrl));
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		};
		loadInfoEntryBeanTask.execute();
	}

	/**
	 * 取消加载任务
	 */
	public void cancelLoadInfoEntryBeanTask() {
		if (loadInfoEntryBeanTask != null) {
			loadInfoEntryBeanTask.cancel(true);
		}
		loadInfoEntryBeanTask = null;
	}

	/***
	 * 过期刊
	 */
	private class OverDueAdapter extends FootAdapter<InfoEntrySubBean> {

		public OverDueAdapter(Context context) {
			super(context);
		}

		@Override
		public int getColumns() {
			// Tells FootAdapter that each grid row holds three cells.
			return 3;
		}

		/**
		 * When isReuse is false, a new cell and holder are built and the holder is stored as the
		 * tag. When it is true, the holder is read back and the item container is made visible
		 * again, undoing a previous clearView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				boolean isReuse) {
			HolderView holderView = null;
			if (!isReuse) {
				holderView = new HolderView();
				convertView = getInflater().inflate(
						R.layout.bratevel_grid_item_recommend, null);
				holderView.itemPl = convertView
						.findViewById(R.id.item_parant_ll);
				holderView.magImgIv = (ImageView) convertView
						.findViewById(R.id.mImageView);
				holderView.nameTv = (TextView) convertView
						.findViewById(R.id.nameTv);
				holderView.dateTv = (TextView) convertView
						.findViewById(R.id.dateTv);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
				holderView.itemPl.setVisibility(View.VISIBLE);
			}
			// Positions at or beyond getItemSize have no data item, so the cell is returned
			// without binding.
			if (position >= getItemSize()) {
				return convertView;
			}
			final InfoEntrySubBean isb = getItem(position);
			holderView.nameTv.setText(isb.title);
			holderView.dateTv.setText(isb.issue);
			// The thumbnail load goes through BitmapLoadUtil, whose loading pauses with the grid's
			// scroll listener.
			BitmapLoadUtil.display(holderView.magImgIv, isb.thumbnail_small);

			// The listener is set on every bind so a recycled cell opens the item now shown in it,
			// not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OpenTargetActivityUtils.openMagDetailActivity(getContext(),
							isb.magazineId);
				}
			});
			return convertView;
		}

		/**
		 * Caches the cell's child views so reused cells skip repeated findViewById lookups.
		 */
		class HolderView {
			View itemPl;
			ImageView magImgIv;// 杂志图片展示
			TextView nameTv;// 标题
			TextView dateTv;// 刊期
		}

		@Override
		public View clearView(View convertView) {
			// Hides the item container rather than the whole cell, so the cell keeps its place in
			// the grid. getView makes it visible again on reuse.
			View v = convertView.findViewById(R.id.item_parant_ll);
			if (v != null) {
				v.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
}
