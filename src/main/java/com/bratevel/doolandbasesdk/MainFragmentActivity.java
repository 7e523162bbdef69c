/*
 * Home screen that hosts four tabbed fragments in a ViewPager and a search box with a
 * recent-search list. onCreate wires the title bar, the search field listeners and the pager.
 * Typing in or tapping the field calls showSearchHistory, which rebuilds the history rows from the
 * searchHistory list. performSearch and taps on history rows open SearchActivity and reorder that
 * list. The list is loaded from JsonHandler at the end of onCreate, shared by every handler, and
 * written back through JsonHandler in onDestroy, while category buttons route through onClick to a
 * category list screen.
 */
package com.bratevel.doolandbasesdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bratevel.common.base.BaseFActivity;
import com.bratevel.common.handler.JsonHandler;
import com.bratevel.common.util.OpenTargetActivityUtils;
import com.bratevel.common.util.PreferencesUtil;
import com.bratevel.common.view.PagerSlidingTabStrip;
import com.bratevel.doolandbasesdk.fragment.ArticleFragment;
import com.bratevel.doolandbasesdk.fragment.CategoryFragment;
import com.bratevel.doolandbasesdk.fragment.RankFragment;
import com.bratevel.doolandbasesdk.fragment.RecommendFragment;
import com.bratevel.magsdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页
 */
public class MainFragmentActivity extends BaseFActivity  {
	private PagerSlidingTabStrip tabs;//标题切换栏目
	private ViewPager pager;
	private MyPagerAdapter adapter;
	private List<String> catalogList;
	private EditText mSearchEt;//搜索
	private ImageView mSearchDeleteIv;//删除搜索条件
	private ArrayList<String> searchHistory;//搜索历史
	private LinearLayout mSearchHistoryLl;
	private JsonHandler jsonHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bratevel_activity_main);
		initTitleLeft(0, null);
		initTitleMiddle(getString(R.string.qikanku), null);
		initTitleRight(getString(R.string.qikanjia), new DoSomeThing() {
			
			@Override
			public void doSometh() {
				Intent intent = new Intent(MainFragmentActivity.this,LocalMagActivity.class);
				startActivity(intent);
			}
		});
		// The login flag defaults to false when the launching intent omits it, and is written to
		// preferences on every creation, so the stored value follows the latest launch.
		boolean hasLogined = getIntent().getBooleanExtra("hasLogined", false);
		PreferencesUtil.setHasLogined(this, hasLogined);
		//初始化控件
		mSearchEt = (EditText) findViewById(R.id.search_et);
		mSearchEt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			// Clearing the text hides both the history panel and the delete icon; any non-empty
			// text shows the delete icon and redraws the history rows.
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s)) {
					mSearchHistoryLl.setVisibility(View.GONE);
					mSearchDeleteIv.setVisibility(View.GONE);
				} else {
					mSearchDeleteIv.setVisibility(View.VISIBLE);
					showSearchHistory();
				}
			}
		});
		mSearchEt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchHistory();
				mSearchDeleteIv.setVisibility(View.VISIBLE);
			}
		});
		mSearchEt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// IME_NULL is what a hardware Enter key reports, so both it and the keyboard's
				// search action run performSearch; returning true consumes the event.
				if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					performSearch();
					return true;
				} else {
					return false;
				}
			}
		});
		mSearchDeleteIv = (ImageView) findViewById(R.id.at_main_iv);
		mSearchDeleteIv.setVisibility(View.GONE);
		mSearchDeleteIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the field fires afterTextChanged, which in turn hides the history panel
				// and this icon.
				mSearchEt.setText("");
			}
		});
		//获取栏目
		catalogList = Arrays.asList(getResources().getStringArray(R.array.catalog_array));
		//初始化tab
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.viewpage);
		// Fragments from getData and titles from the catalog array pair up by position, and
		// setData runs before setAdapter so the pager sees the titled page count from the start.
		adapter = new MyPagerAdapter(getSupportFragmentManager(),getData());
		adapter.setData(catalogList);
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		mSearchHistoryLl = (LinearLayout) findViewById(R.id.at_main_search_ll);
		jsonHandler = new JsonHandler();
		// The history is loaded last; until it is, showSearchHistory treats a null list as nothing
		// to show and performSearch creates a fresh list.
		searchHistory = jsonHandler.getSearchHistory();
	}
	

	/**
	 * @description 显示搜索历史
	 * 
	 */
	private void showSearchHistory() {
		// With no history the method returns early, leaving the panel's visibility as it was.
		if(searchHistory == null || searchHistory.size() < 1)
			return;
		// Removes every row except the last child, which stays at the bottom of the panel; when
		// only that child exists this removes nothing.
		int childCount = mSearchHistoryLl.getChildCount() -1;
		mSearchHistoryLl.removeViews(0, childCount);
		for(int i = 0,length = searchHistory.size(); i < length; i++) {
			final View itemView = LayoutInflater.from(this).inflate(R.layout.bratevel_item_main_searchhistory, null);
			final TextView textView = (TextView) itemView.findViewById(R.id.pop_search_tv);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("searchKey", textView.getText() + "");
					// Removing and re-adding moves the tapped entry to the end of the list,
					// marking it most recent without changing the list size.
					searchHistory.remove(textView.getText() + "");
					searchHistory.add(textView.getText() + "");
					OpenTargetActivityUtils.startActivity(MainFragmentActivity.this, bundle, SearchActivity.class);
					MainFragmentActivity.this.mSearchEt.setText("");
					mSearchHistoryLl.setVisibility(View.GONE);
					mSearchDeleteIv.setVisibility(View.GONE);
				}
			});
			textView.setText(searchHistory.get(i));
			itemView.findViewById(R.id.pop_delete_iv).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes only this row and its entry, leaving the panel open.
					mSearchHistoryLl.removeView(itemView);
					String str = textView.getText() + "";
					searchHistory.remove(str);
				}
			});
			// Inserting each row at index 0 reverses the list order, so the newest entry, kept at
			// the end of searchHistory, ends up on top; for [a, b, c] the rows read c, b, a.
			mSearchHistoryLl.addView(itemView, 0);
		}
		mSearchHistoryLl.setVisibility(View.VISIBLE);
	}

	  /**
     * @description 搜索
     * 
     */
	private void performSearch() {
		String str = mSearchEt.getText().toString();
		// Empty input shows a prompt and neither opens SearchActivity nor touches the history.
		if (TextUtils.isEmpty(str)) {
			Toast.makeText(this, getString(R.string.entry_conten),Toast.LENGTH_LONG).show();
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("searchKey", str);
			OpenTargetActivityUtils.startActivity(MainFragmentActivity.this, bundle, SearchActivity.class);
			mSearchEt.setText("");
			mSearchHistoryLl.setVisibility(View.GONE);
			mSearchDeleteIv.setVisibility(View.GONE);
			if(searchHistory == null) {
				searchHistory = new ArrayList<String>();
			}
			// A repeated term is moved to the end rather than duplicated, and once the size passes
			// five the oldest entry at index 0 is dropped; for example [a, b, c, d, e] plus f
			// becomes [b, c, d, e, f].
			if(searchHistory.contains(str)) {
				searchHistory.remove(str);
			}
			searchHistory.add(str);
			if(searchHistory.size() >5) {
				searchHistory.remove(0);
			}
		}
	}

    /**
     * @description ViewpageAdapter
     * 
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {  
        private List<String> nameList;
        private List<Fragment> fragmentList;
        /**
         * Titles start as an empty list, so the adapter reports zero pages until setData supplies
         * the catalog names.
         */
        public MyPagerAdapter(FragmentManager fm,List<Fragment> fragmentList) {  
        	super(fm);
        	this.fragmentList = fragmentList;
        	nameList = new ArrayList<String>();
        }
        
        public void setData(List<String> data) {
        	this.nameList = data;
        	this.notifyDataSetChanged();
        }
  
        @Override  
        public CharSequence getPageTitle(int position) {  
            return nameList.get(position);  
        }
        
        @Override
        public int getCount() {
        	// The page count comes from the title list, so getItem needs at least as many
        	// fragments as there are titles or it throws for the extra positions.
        	return nameList.size();
        }
        
        @Override
        public Fragment getItem(int position) {
        	// Hands back the same prebuilt fragment instance for a position every time the pager
        	// asks.
        	return fragmentList.get(position);
        }
    } 
	
	/**
     * 
     * @description 设置数据
	 * 
     */
    private List<Fragment> getData() {
        // The add order fixes the tab order: recommend, rank, category, article, matched to
        // catalog array positions 0 to 3.
        List<Fragment> fragmentList=new ArrayList<Fragment>();
        RecommendFragment recommendFragment=new RecommendFragment();
        RankFragment rankFragment=new RankFragment();
        CategoryFragment categoryFragment=new CategoryFragment();
        ArticleFragment articleFragment = new ArticleFragment();
        fragmentList.add(recommendFragment);
        fragmentList.add(rankFragment);
        fragmentList.add(categoryFragment);
        fragmentList.add(articleFragment);
        return fragmentList;
    }

	/**
     * 
     * @description 分类点击事件
     * @param v
	 * 
     */
	public void onClick(View v) {
		// Each of the seven category views maps to an id string from 1 to 7 and a localized name;
		// any other view reaches the call with both values still null.
		String categoryId = null;
		String categoryName = null;
		int id = v.getId();
		if (id == R.id.fm_category_1) {
			categoryId = "1";
			categoryName = getString(R.string.feshonLive);
		} else if (id == R.id.fm_category_2) {
			categoryId = "2";
			categoryName = getString(R.string.xiuxian);
		} else if (id == R.id.fm_category_3) {
			categoryId = "3";
			categoryName = getString(R.string.sport);
		} else if (id == R.id.fm_category_4) {
			categoryId = "4";
			categoryName = getString(R.string.educate);
		} else if (id == R.id.fm_category_5) {
			categoryId = "5";
			categoryName = getString(R.string.business);
		} else if (id == R.id.fm_category_6) {
			categoryId = "6";
			categoryName = getString(R.string.newsperson);
		} else if (id == R.id.fm_category_7) {
			categoryId = "7";
			categoryName = getString(R.string.wenhua);
		}
		OpenTargetActivityUtils.openCategroyListActivity(this, categoryId, categoryName);
	}

	/**
     * 
     * @description 清除历史搜索条目
     * @param view
	 * 
     */
	public void clearHistorySearch(View view) {
		// Clears the shared list in place, so onDestroy later saves an empty history.
		searchHistory.clear();
		mSearchHistoryLl.setVisibility(View.GONE);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saving after super.onDestroy stores whatever the list holds by then, including reorders
		// from history taps and row deletions.
		jsonHandler.saveSearchHistory(searchHistory);
	}
}
