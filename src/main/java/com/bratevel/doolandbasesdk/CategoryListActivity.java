/*
 * Shows one category's entries in a pull-to-refresh list, with the category id and title taken
 * from the intent. A refresh fetches the first page for the category with the RANK type, and a
 * load-more fetches the URL the previous result supplied. Both go through loadInfoEntryBeanTask,
 * whose flag picks the request and whether the rows replace or extend the adapter's data.
 */
package com.bratevel.doolandbasesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.adapter.CategoryListAdapter;
import com.bratevel.common.base.BaseActivity;
import com.bratevel.common.bean.InfoEntryBean;
import com.bratevel.common.manager.LoadDataManager;
import com.bratevel.common.util.ConstantUtil;
import com.bratevel.magsdk.R;
import com.bratevel.pull.view.MyLoadMoreListView;
import com.bratevel.pull.view.PullToRefreshView;

/**
 * 分类列表
 * 
 */
public class CategoryListActivity extends BaseActivity {

	private Activity act;

	private PullToRefreshView view;

	private MyLoadMoreListView mXListView;

	private CategoryListAdapter mAdapter;

	private LoadDataManager lManager;

	private AsyncTask<Void, Void, InfoEntryBean> loadInfoEntryBeanTask;

	private String category;

	private boolean isMag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bratevel_activity_category);
		Intent intent = getIntent();
		category = intent.getStringExtra("categroyId");
		String title = intent.getStringExtra("categoryName");
		initTitleMiddle(title, null);
		initTitleLeft(0, null);
		hideRight();
		act = this;
		isMag = intent.getBooleanExtra("isMag", true);
		lManager = LoadDataManager.getInstance(act);
		view = (PullToRefreshView) rootView.findViewById(R.id.pulltorefresh);
		view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadInfoEntryBeanTask(0, category, ConstantUtil.RANK);
			}

			@Override
			public void onLoadMore(String nextUrl) {
				loadInfoEntryBeanTask(1, nextUrl, ConstantUtil.RANK);
			}
		});
		view.onLoadMoreComplete("");
		mXListView = (MyLoadMoreListView) findViewById(R.id.at_category_listview);
		mXListView.setOnScrollListener(BitmapLoadUtil
				.getPauseOnScrollListener(mXListView));
		mAdapter = new CategoryListAdapter(act);
		mXListView.setAdapter(mAdapter);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.openView();
			}
		}, 100);
	}

	public void loadInfoEntryBeanTask(final int flag, final String idUrl,
			final String type) {
		// Any running fetch is cancelled first, so only the newest request can update the list; a
		// cancelled task returns early in onPostExecute.
		cancelLoadInfoEntryBeanTask();
		loadInfoEntryBeanTask = new AsyncTask<Void, Void, InfoEntryBean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				InfoEntryBean bean = null;
				// Flag 0 refreshes by category id and type, flag 1 loads more by URL, and any
				// other flag leaves bean null.
				switch (flag) {
				case 0:
					bean = lManager.getNewInfoEntryBean(idUrl, type);
					break;
				case 1:
					bean = lManager.getMoreInfoEntryBean(idUrl);
					break;
				default:
					break;
				}
				return bean;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				view.onRefreshComplete();
			}

			@Override
			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				if (isCancelled())
					return;
				view.onRefreshComplete();

				if (result != null) {
					// A status other than 1 keeps the current rows.
					if (result.status == 1) {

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

				}
				// The next URL is passed on even when the status is not 1; with no result it is
				// null.
				String url = result == null ? null : result.nexturl;
				view.onLoadMoreComplete(url);

			}
		};
		loadInfoEntryBeanTask.execute();
	}

	public void cancelLoadInfoEntryBeanTask() {
		if (loadInfoEntryBeanTask != null)
			loadInfoEntryBeanTask.cancel(true);
		// Resetting to null makes the next call skip the cancel.
		loadInfoEntryBeanTask = null;
	}

}
