/*
 * Reuses the search screen's layout to list the articles of the downloaded 图文 package named by the
 * twId extra. The list loads off the main thread through LoadDataManager and goes to the adapter,
 * and tapping a row passes the whole list and the row's position to the reader.
 */
package com.bratevel.common.offlinetw;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.common.adapter.ArticleAdatpter;
import com.bratevel.common.base.BaseActivity;
import com.bratevel.common.bean.ArticleBean;
import com.bratevel.common.manager.LoadDataManager;
import com.bratevel.common.util.OpenTargetActivityUtils;
import com.bratevel.magsdk.R;

import java.util.ArrayList;

/**
 * The articles of a downloaded 图文 package; a row opens OfflineTwReadActivity.
 */
public class OfflineTwlListActivity extends BaseActivity {
	private String twId;
	private ArticleAdatpter adapter;
	private ListView mListView;
	private TextView mEmptyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bratevel_activity_search);
		initTitleLeft(0, null);
		initTitleMiddle(getString(R.string.article_list), null);
		hideRight();
		twId = getIntent().getStringExtra("twId");
		mListView = (ListView) findViewById(R.id.at_search_lv);
		mEmptyTv = (TextView) findViewById(R.id.at_search_empty_tv);
		// The empty text is set now, but it is shown only when loading gives null or a status
		// other than 1.
		mEmptyTv.setText("没有可阅读的文章");
		adapter = new ArticleAdatpter(this) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// A new listener is set on every getView call, because a recycled row would
				// otherwise keep the position of the row it first showed.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putString("twId", twId);
						// The reader gets the full list and the tapped index. The cast needs the
						// adapter's list to be an ArrayList.
						bundle.putSerializable("data", (ArrayList) getData());
						OpenTargetActivityUtils.startActivity(OfflineTwlListActivity.this, bundle,
								OfflineTwReadActivity.class);
					}
				});
				return view;
			}
		};
		mListView.setAdapter(adapter);
		new AsyncTask<Void, Void, ArticleBean>() {
			@Override
			protected ArticleBean doInBackground(Void... params) {
				return LoadDataManager.getInstance(OfflineTwlListActivity.this).getOfflineArtcleList(twId);
			}

			@Override
			protected void onPostExecute(ArticleBean result) {
				if (result != null && result.status == 1) {
					adapter.setData(result.mArticleList);
				} else {
					mEmptyTv.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}
}
