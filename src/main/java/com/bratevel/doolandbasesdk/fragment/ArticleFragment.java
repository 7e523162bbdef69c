/*
 * ArticleFragment shows an article list inside a pull-to-refresh view. It starts the first load in
 * onCreate and later loads from the refresh and load-more callbacks. Every load goes through
 * loadArticleBeanTask. That method cancels any running task and fetches an ArticleBean from the
 * shared LoadDataManager on a background thread. Back on the UI thread, it either replaces or
 * appends the adapter data and hands the bean's next URL to the pull view. The root view is
 * inflated once and kept, so onDestroyView detaches it for the next onCreateView.
 */
package com.bratevel.doolandbasesdk.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.adapter.ArticleAdatpter;
import com.bratevel.common.bean.ArticleBean;
import com.bratevel.common.manager.LoadDataManager;
import com.bratevel.magsdk.R;
import com.bratevel.pull.view.MyLoadMoreListView;
import com.bratevel.pull.view.PullToRefreshView;

public class ArticleFragment extends Fragment {
	private MyLoadMoreListView mListView;
	private PullToRefreshView view;
	private AsyncTask<Void, Void, ArticleBean> loadArticleBeanTask;
	private ArticleAdatpter adapter;
	private LoadDataManager lManager;
	private View rootView;
	/**
	 * Passed to both LoadDataManager calls to select the article data set.
	 */
	private final String DATA_TAG = "article";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lManager = LoadDataManager.getInstance(getActivity());
		// The first refresh load is started here, before onCreateView has built the list.
		loadArticleBeanTask(false, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the cached rootView keeps the list, adapter and pull view across view recreation
		// instead of inflating again.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.bratevel_fragment_article, null);
			initView();
		}
		return rootView;
	}

	private void initView() {
		view = (PullToRefreshView) rootView.findViewById(R.id.pulltorefresh);
		view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadArticleBeanTask(false, null);
			}

			@Override
			public void onLoadMore(String nexturl) {
				loadArticleBeanTask(true, nexturl);
			}

		});

		// Gives the pull view an empty next URL before any data arrives; onPostExecute later
		// repeats this call with the loaded bean's nexturl.
		view.onLoadMoreComplete("");
		mListView = (MyLoadMoreListView) rootView
				.findViewById(R.id.mlistView);
		mListView.setOnScrollListener(BitmapLoadUtil
				.getPauseOnScrollListener(mListView));
		adapter = new ArticleAdatpter(getActivity());
		mListView.setAdapter(adapter);

		// 延迟展开下拉刷新视图
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.openView();
			}
		}, 100);
	}

	/***
	 * 加载或者更多
	 * 
	 * @param isLoadMore
	 * @param nextUrl
	 *            更多才需要有值，刷新不需要
	 */
	private void loadArticleBeanTask(final boolean isLoadMore,
			final String nextUrl) {
		// Only one load runs at a time, so a refresh started during a load-more discards the older
		// request.
		cancelLoadArticleBeanTask();
		loadArticleBeanTask = new AsyncTask<Void, Void, ArticleBean>() {

			@Override
			protected ArticleBean doInBackground(Void... params) {
				ArticleBean articleBean = null;
				if (isLoadMore) {
					articleBean = lManager.getMoreArticleBean(DATA_TAG,
							nextUrl);
				} else {
					articleBean = lManager.getArticleBean(DATA_TAG);
				}
				return articleBean;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// A cancelled task skips onPostExecute, so the refresh indicator is closed here
				// instead.
				view.onRefreshComplete();
			}

			@Override
			protected void onPostExecute(ArticleBean result) {
				super.onPostExecute(result);
				if (isCancelled()) {
					return;
				}
				view.onRefreshComplete();
				// A null result or any other status leaves the current list untouched, but the
				// refresh still completes below.
				if (result != null && result.status == 1) {// 请求成功
					if (isLoadMore) {// 是否是加载更多
						adapter.appendData(result.mArticleList);
					} else {
						adapter.setData(result.mArticleList);
					}
				}

				// A null result yields a null next URL.
				String nextUrl = (result == null ? null : result.nexturl);
				view.onLoadMoreComplete(nextUrl);

			}
		};
		loadArticleBeanTask.execute();
	}

	/**
	 * 取消加载任务
	 */
	private void cancelLoadArticleBeanTask() {
		if (loadArticleBeanTask != null) {
			loadArticleBeanTask.cancel(true);
		}
		// Cleared even when no task existed, so the field holds at most the latest started task.
		loadArticleBeanTask = null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(rootView!=null){
			// The cached rootView still belongs to the old container; Android rejects adding a
			// view that already has a parent, so it is removed before onCreateView returns it
			// again.
			ViewGroup parent=(ViewGroup)rootView.getParent();
			parent.removeView(rootView);
		}
	}
}
