/*
 * Shows the articles of an offline magazine as pages in a WebGroupView. The intent bundle supplies
 * the start position, magazine id and article list. When the view asks for a page, an AsyncTask
 * reads the article detail from local files and rewrites its media paths, then the HTML is handed
 * back to the view. taskMap keeps the latest task for each page, so a reload or a dropped page
 * cancels that page's task before its result shows.
 */
package com.bratevel.common.offlinetw;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.bratevel.common.base.BaseActivity;
import com.bratevel.common.bean.ArtDetailBean;
import com.bratevel.common.bean.ArticleSubBean;
import com.bratevel.common.manager.LoadDataManager;
import com.bratevel.common.view.WebGroupView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class OfflineTwReadActivity extends BaseActivity {

	private ArrayList<ArticleSubBean> artsubs;
	private int position = 0;
	private String twId;
	private LoadDataManager dataManager;
	private ContentDataManager contentManager;
	/**
	 * Keyed by page index; put replaces any earlier task stored for the same page.
	 */
	private HashMap<Integer, AsyncTask<String, Void, ArtDetailBean>> taskMap = new HashMap<Integer, AsyncTask<String, Void, ArtDetailBean>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private WebGroupView viewGroup;

	private void initView() {
		// Expects a bundle extra named "bundle" holding "position", "twId" and "data".
		Bundle bundle = getIntent().getBundleExtra("bundle");
		position = bundle.getInt("position");
		twId = bundle.getString("twId");
		artsubs = (ArrayList<ArticleSubBean>) bundle.getSerializable("data");
		dataManager = LoadDataManager.getInstance(this);
		contentManager = new ContentDataManager(this);
		viewGroup = new WebGroupView(this) {

			@Override
			public void showCurrPage(int currPage, boolean isLoadData) {
				initTitleMiddle(artsubs.get(currPage).title, null);
			}

			@Override
			public void openCurrPage(int currPage) {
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
		// Opens at the given position with one page per article.
		viewGroup.setInfo(position, artsubs.size());
	}

	private void loadArticleTask(final int page, final boolean isReload) {
		// Out-of-range pages are ignored, so the view can ask for neighbors past either end.
		if (page < 0 || page >= artsubs.size())
			return;
		String tempMoban = contentManager.initTemplate(artsubs.get(page));
		viewGroup.setTemplate(tempMoban, page);
		// Cancels any task still running for this page, so only the newest load delivers data.
		cancelLoadArtDetailTask(page);
		AsyncTask<String, Void, ArtDetailBean> loadArtDetailTask = new AsyncTask<String, Void, ArtDetailBean>() {
			@Override
			protected ArtDetailBean doInBackground(String... params) {
				// twId is used as the magazine id for the unzipped folder.
				ArtDetailBean detailBean = dataManager.getOfflineArtDetailBean(twId, artsubs.get(page).articleId);
				return contentManager.handlerContent(detailBean);
			}

			@Override
			protected void onPostExecute(final ArtDetailBean result) {
				super.onPostExecute(result);
				if (isCancelled())
					return;
				if (result != null && result.status == 1) {
					// The content is set 500 ms later on the main thread, unless the page was
					// dropped or reloaded meanwhile.
					handler.postDelayed(new Runnable() {
						public void run() {
							if (!isCancelled())
								viewGroup.setData(result.content, page);
						}
					}, 500);
				} else {
					handler.postDelayed(new Runnable() {
						public void run() {
							if (!isCancelled())
								viewGroup.setData("error", page);
						}
					}, 500);
				}
			}
		};
		loadArtDetailTask.execute();
		// Stored after execute so a later reload or deprecatedData call can cancel it.
		taskMap.put(page, loadArtDetailTask);
	}

	

	/**
	 * Created when the activity is built, so posted runnables run on the main thread.
	 */
	Handler handler = new Handler();

	private void cancelLoadArtDetailTask(int page) {
		AsyncTask<String, Void, ArtDetailBean> asyncTask = taskMap.get(page);
		if (asyncTask != null) {
			// cancel(true) may interrupt the background work; the entry stays in the map.
			asyncTask.cancel(true);
		}

	}

}
