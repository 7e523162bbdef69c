/*
 * RankFragment shows a ranked list inside a pull-to-refresh view. Loads go through
 * loadInfoEntryBeanTask with an integer flag: 0 fetches fresh entries of the given type starting
 * from id "0", and 1 fetches the page at a next URL. Refresh and load-more callbacks call it with
 * ConstantUtil.RANK. Unlike the article list, onCreate starts no load and only captures the
 * Activity and LoadDataManager. Outside callers can use the public methods to load, cancel, or
 * push a list straight into the adapter.
 */
package com.bratevel.doolandbasesdk.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.adapter.RankAdapter;
import com.bratevel.common.bean.InfoEntryBean;
import com.bratevel.common.bean.InfoEntrySubBean;
import com.bratevel.common.manager.LoadDataManager;
import com.bratevel.common.util.ConstantUtil;
import com.bratevel.magsdk.R;
import com.bratevel.pull.view.MyLoadMoreListView;
import com.bratevel.pull.view.PullToRefreshView;

import java.util.List;

public class RankFragment extends Fragment {
	private PullToRefreshView view;
	private View rootView;
	private MyLoadMoreListView mListView;
	private RankAdapter mAdapter;
	private AsyncTask<Void, Void, InfoEntryBean> loadInfoEntryBeanTask;
	private LoadDataManager lManager;
	private Activity act;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before any view exists so the manager lookup does not depend on the view
		// lifecycle.
		act = getActivity();
		lManager = LoadDataManager.getInstance(act);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.bratevel_fragment_rank,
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
				// Flag 0 with id "0" asks the manager for the newest ranked entries and replaces
				// the list.
				loadInfoEntryBeanTask(0, "0", ConstantUtil.RANK);
			}

			@Override
			public void onLoadMore(String nexturl) {
				// Flag 1 passes the pull view's next URL, and the result is appended.
				loadInfoEntryBeanTask(1, nexturl, ConstantUtil.RANK);
			}

		});

		view.onLoadMoreComplete("");
		mListView = (MyLoadMoreListView) rootView
				.findViewById(R.id.fm_rank_listview);
		mListView.setOnScrollListener(BitmapLoadUtil
				.getPauseOnScrollListener(mListView));
		mAdapter = new RankAdapter(getActivity(), true);
		mListView.setAdapter(mAdapter);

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
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
	}

	public void loadInfoEntryBeanTask(final int flag, final String idUrl,
			final String type) {
		// A new call always cancels the running task, so results from an older refresh or
		// load-more are dropped.
		cancelLoadInfoEntryBeanTask();
		loadInfoEntryBeanTask = new AsyncTask<Void, Void, InfoEntryBean>() {

			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				InfoEntryBean entryBean = null;
				// Any flag other than 0 or 1 leaves entryBean null. For example, flag 2 returns
				// null, the refresh simply completes, and onLoadMoreComplete receives null.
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
				// onPostExecute does not run for a cancelled task, so the refresh indicator is
				// closed here.
				view.onRefreshComplete();
			}

			@Override
			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				if (isCancelled()) {
					return;
				}
				view.onRefreshComplete();
				if (result != null && result.status == 1) {// 请求成功
					// The same flag chooses between replacing the adapter data (0) and appending
					// to it (1), matching the request made in doInBackground.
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

				// When the result is null, null is passed as the next URL.
				String nextUrl = (result == null ? null : result.nexturl);
				view.onLoadMoreComplete(nextUrl);

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		};
		loadInfoEntryBeanTask.execute();
	}

	/**
	 * Replaces the adapter data without a network load. mAdapter is only created in initView, so
	 * this must be called after onCreateView.
	 */
	public void setInfoEntryBean(List<InfoEntrySubBean> isbLists) {
		mAdapter.setData(isbLists);
	}

	/**
	 * 取消加载任务
	 */
	public void cancelLoadInfoEntryBeanTask() {
		if (loadInfoEntryBeanTask != null) {
			loadInfoEntryBeanTask.cancel(true);
		}
		// Cleared so the field only ever refers to the latest started task.
		loadInfoEntryBeanTask = null;
	}
}
