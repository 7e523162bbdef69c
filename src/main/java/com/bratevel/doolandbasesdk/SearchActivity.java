/*
 * Search results screen: initView reads the term from the launching intent's nested bundle and
 * runs LoadSearchTask, which URL-encodes it, queries LoadDataManager in the background and fills
 * SearchAdapter or shows the empty view. Tapping the empty view reruns the same search.
 */
package com.bratevel.doolandbasesdk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.common.adapter.SearchAdapter;
import com.bratevel.common.base.BaseActivity;
import com.bratevel.common.bean.SearchBean;
import com.bratevel.common.manager.LoadDataManager;
import com.bratevel.common.util.PopupWindowUtilt;
import com.bratevel.magsdk.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @description 搜索结果
 * 
 */
public class SearchActivity extends BaseActivity {
	private ListView mListView;
	private String searchKey;
	private LoadDataManager dataManager;
	private SearchAdapter adapter;
	private TextView mEmptyTv;
	private PopupWindowUtilt pop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bratevel_activity_search);
		dataManager = LoadDataManager.getInstance(this);
		initView();
	}

	/**
     * @description 初始化
     * 
     */
	private void initView() {
		pop = new PopupWindowUtilt(this);
		initTitleLeft(0, null);
		initTitleMiddle(getString(R.string.search_result), null);
		mListView = (ListView) findViewById(R.id.at_search_lv);
		mEmptyTv = (TextView) findViewById(R.id.at_search_empty_tv);
		mEmptyTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Retries with the same key; a new task is built each time because an AsyncTask
				// instance can execute only once.
				new LoadSearchTask().execute(searchKey);
			}
		});
		adapter = new SearchAdapter(this);
		mListView.setAdapter(adapter);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		searchKey = bundle.getString("searchKey");
		new LoadSearchTask().execute(searchKey);
	}
	
	/**
    * 搜索杂志
    * 
   */
	private class LoadSearchTask extends AsyncTask<String, Void, SearchBean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request starts and hidden again in onPostExecute.
			pop.showLoadingPw();
		}

		@Override
		protected SearchBean doInBackground(String... params) {
			String str = "";
			try {
				// If encoding fails, the query is sent with an empty string.
				str = URLEncoder.encode(params[0],"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return dataManager.getSearchBean(str);
		}
		
		@Override
		protected void onPostExecute(SearchBean result) {
			super.onPostExecute(result);
			pop.hideLoadingPw();
			// Only status 1 with a non-empty mag list shows the list; another status or an empty
			// list shows the empty view, which also serves as the retry button.
			if(result != null && result.status == 1) {
				if(result.mag != null && result.mag.size() > 0) {
					adapter.setData(result.mag);
					mEmptyTv.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				} else {
					mEmptyTv.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			} else if(result != null) {
				mEmptyTv.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}
	}
}
