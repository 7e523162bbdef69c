/*
 * Lists a magazine's articles in a pull-to-refresh list. A refresh loads the first page by magId,
 * and a load-more follows the next URL the server returned; both go through loadTask. Each new
 * request cancels the previous one, so only one fetch is live at a time.
 */
package com.bratevel.doolandbasesdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.adapter.ArticleAdatpter;
import com.bratevel.common.base.BaseActivity;
import com.bratevel.common.bean.ArticleBean;
import com.bratevel.common.manager.LoadDataManager;
import com.bratevel.magsdk.R;
import com.bratevel.pull.view.MyLoadMoreListView;
import com.bratevel.pull.view.PullToRefreshView;

/**
 * 期刊文章列表
 * 
 */
public class ArticlesInMagActivity extends BaseActivity {

	private MyLoadMoreListView xListView;
	private PullToRefreshView view;
	private ArticleAdatpter adapter;
	private AsyncTask<Void, Void, ArticleBean>loadArticleTask;
	private Activity act;
	private LoadDataManager lManager;
	private String magId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bratevel_activity_articleinmag);
		act = this;
		lManager = LoadDataManager.getInstance(act);
		init();
	}

	private void init() {
		
		initTitleLeft(0, null);
		initTitleMiddle(getString(R.string.article_list), null);
		view = (PullToRefreshView) findViewById(R.id.pulltorefresh);
		view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadTask(false, null);
			}

			@Override
			public void onLoadMore(String nextUrl) {
				loadTask(true, nextUrl);
			}
		});
		view.onLoadMoreComplete("");
		xListView = (MyLoadMoreListView) findViewById(R.id.at_artmag_xlv);
		xListView.setOnScrollListener(
				BitmapLoadUtil.getPauseOnScrollListener(xListView));
		adapter = new ArticleAdatpter(this);
		xListView.setAdapter(adapter);
		magId = getIntent().getBundleExtra("bundle").getString("magId");
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.openView();
			}
		}, 100);
	}
	
	public void cancelTask(){
		if(loadArticleTask != null)
			loadArticleTask.cancel(true);
		loadArticleTask = null;
	}
	
	public void loadTask(final boolean isLoadMore,final String nextUrl ){
		// Cancelling first means a late result from an older request returns early in
		// onPostExecute instead of overwriting the list.
		cancelTask();
		loadArticleTask = new AsyncTask<Void, Void, ArticleBean>() {
			@Override
			protected ArticleBean doInBackground(Void... params) {
				if(isLoadMore){
					return lManager.getMoreArticleInMag(nextUrl);
				}else{
					return lManager.getArticleInMag(magId);
				}
			}
			// A cancelled task gets this call instead of onPostExecute, so the refresh indicator
			// still closes.
			@Override
			protected void onCancelled() {
				super.onCancelled();
				view.onRefreshComplete();
			}
			@Override
			protected void onPostExecute(ArticleBean result) {
				super.onPostExecute(result);
				if(isCancelled())return;
				view.onRefreshComplete();
				if(result != null){
					// Only status 1 changes the list: a refresh replaces the rows, a load-more
					// appends them, and any other outcome leaves them as they are.
					if(result.status == 1){
						if(isLoadMore){
							adapter.appendData(result.mArticleList);
						}else{
							adapter.setData(result.mArticleList);
						}
					}
				}
				// The next-page URL is passed on even when the status is not 1; with no result at
				// all it is null.
				String url = result == null ? null:result.nexturl;
				view.onLoadMoreComplete(url);
				}
		};
		loadArticleTask.execute();
	}

}
