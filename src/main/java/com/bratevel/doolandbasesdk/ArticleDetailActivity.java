/*
 * Shows a swipeable set of article pages; the article list and the starting index come from the
 * intent bundle. An anonymous WebGroupView subclass routes its page callbacks to one background
 * fetch per page. Each page first gets the HTML template with its placeholders filled, then the
 * fetched content or the error marker when its task finishes.
 */
package com.bratevel.doolandbasesdk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.bratevel.common.base.BaseActivity;
import com.bratevel.common.bean.ArtDetailBean;
import com.bratevel.common.bean.ArticleSubBean;
import com.bratevel.common.handler.FileHandler;
import com.bratevel.common.manager.LoadDataManager;
import com.bratevel.common.view.WebGroupView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class ArticleDetailActivity extends BaseActivity {

	private String moban;
	private WebGroupView viewGroup;
	private ArrayList<ArticleSubBean> artsubs;
	private int position = 0;
	private LoadDataManager dataManager;

	/**
	 * Holds the running fetch for each page index, so a page that leaves the three-page window, or
	 * is reloaded, can cancel its own task.
	 */
	private HashMap<Integer, AsyncTask<String, Void, ArtDetailBean>> taskMap = new HashMap<Integer, AsyncTask<String, Void, ArtDetailBean>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		moban = FileHandler.getAssetString(this, "html/template.html");
		Bundle bundle = getIntent().getBundleExtra("bundle");
		position = bundle.getInt("position");
		artsubs = (ArrayList<ArticleSubBean>) bundle.getSerializable("data");
		dataManager = LoadDataManager.getInstance(this);

		viewGroup = new WebGroupView(this) {

			@Override
			public void showCurrPage(int page, boolean isRead) {
				initTitleMiddle(artsubs.get(page).title, null);
			}

			@Override
			public void openCurrPage(int page) {

			}

			@Override
			public void loadData(int page) {

				loadArticleTask(page, false);
			}

			@Override
			public void deprecatedData(int page) {
				cancelLoadArtDetailTask(page);
			}

			@Override
			public void reLoadData(int page) {
				loadArticleTask(page, true);
			}
		};

		setMyContentView(viewGroup);
		initTitleLeft(0, null);
		initTitleMiddle(artsubs.get(position).title, null);
		// Called last because it at once triggers loadData for the start page and its neighbours,
		// which needs artsubs, moban and dataManager already set.
		viewGroup.setInfo(position, artsubs.size());
	}

	private void loadArticleTask(final int page, boolean isReload) {
		// The group also asks for neighbours past either end, such as page -1; these are ignored.
		if (!(page >= 0 && page < artsubs.size()))
			return;

		// A retry keeps the template already loaded and only fetches the content again.
		if (!isReload) {
			String tempMoban = moban;
			tempMoban = tempMoban.replace("{title}", "");
			tempMoban = tempMoban.replace("{subtitle1}",
					artsubs.get(page).magTitle);
			tempMoban = tempMoban.replace("{subtitle2}", "");
			viewGroup.setTemplate(tempMoban, page);
		}

		String articleId = artsubs.get(page).articleId;
		// Any earlier fetch for the same page is cancelled before the new one replaces it in
		// taskMap.
		cancelLoadArtDetailTask(page);

		AsyncTask<String, Void, ArtDetailBean> loadArtDetailTask = new AsyncTask<String, Void, ArtDetailBean>() {

			@Override
			protected ArtDetailBean doInBackground(String... params) {
				return dataManager.getArtDetailBean(params[0]);
			}

			protected void onPostExecute(final ArtDetailBean result) {
				super.onPostExecute(result);
				if (isCancelled())
					return;

				if (result == null || result.status != 1) {
					// Results are handed over after 500 ms. The runnable checks cancellation again
					// because the page may have left the window during the delay.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!isCancelled())
								viewGroup.setData("error", page);
						}
					}, 500);

					return;
				}

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!isCancelled())
							viewGroup.setData(result.content, page);
					}
				}, 500);

			}

		};
		loadArtDetailTask.execute(articleId);
		taskMap.put(page, loadArtDetailTask);
	}

	Handler handler = new Handler();

	private void cancelLoadArtDetailTask(int page) {
		AsyncTask<String, Void, ArtDetailBean> asyncTask = taskMap.get(page);
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}

	}

}
