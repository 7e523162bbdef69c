/*
 * Opens a locally stored PDF with MuPDFCore and shows it in a full-screen reader: a PDFViewGroup
 * for the pages and a horizontal TwoWayView strip of previews, both fed by one shared
 * LoadPreviewBmp. Opening may first call decodeFile, steered by a per-magId decode flag in
 * PDFPreferencesData. Landscape shows two pages per screen and portrait one, so page numbers
 * convert between single-page indexes (stored) and screen indexes (shown). The menu bar toggles
 * together with the system bars. Leaving through the back key or back icon saves the page and a
 * percent progress before finishing.
 */
package com.bratevel.reader.mupdf.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bratevel.AndroidCode;
import com.artifex.mupdfdemo.LinkInfo;
import com.artifex.mupdfdemo.LinkInfoExternal;
import com.artifex.mupdfdemo.LinkInfoInternal;
import com.artifex.mupdfdemo.LinkInfoRemote;
import com.artifex.mupdfdemo.LinkInfoVisitor;
import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.img.view.MyImageView;
import com.bratevel.common.util.CommonBaseUtil;
import com.bratevel.handler.mupdf.ILoadBitmap;
import com.bratevel.handler.mupdf.LoadPreviewBmp;
import com.bratevel.handler.mupdf.PDFPVPageBean;
import com.bratevel.magsdk.R;
import com.bratevel.view.mupdf.OutlineActivityData;
import com.bratevel.view.mupdf.PDFPreferencesData;
import com.bratevel.view.mupdf.PDFPreviewPagerAdapter;
import com.bratevel.view.mupdf.PDFViewGroup;
import com.bratevel.view.mupdf.TwoWayView;

/**
 * 
 * 类描述：MuPdf阅读的入口类
 */
public class MuPDFActivity extends Activity implements View.OnClickListener{
	/**
	 * Request codes for onActivityResult; the outline result carries the chosen page in its result
	 * code.
	 */
	private static final int START_BILLING_ACTIVITY = 100;
	private static final int START_OUTLINE_ACTIVITY = 101;
	private PDFPreviewPagerAdapter previewAdapter;
	private View menuView;
	private boolean isMenuShow = false;
	private TwoWayView previewgroup;
	/**
	 * Pages are opened by screen index, which spans one or two pages depending on core's
	 * display-page count.
	 */
	private PDFViewGroup viewgroup;
	private MuPDFCore core;
	private String filePath;
	private String url;
	private String magId;
	/**
	 * Screen index that the next message to myHandler opens.
	 */
	private int openPage;
	private TextView titleTv;
	private ImageView backIv;
	private MyImageView emptyIv;
	private int mOrientation;
	private String title;
	private View containerView;
	/**
	 * Preview loader shared by viewgroup and previewAdapter; null until initdata gets past its
	 * checks.
	 */
	private LoadPreviewBmp lbmp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		filePath = intent.getExtras().getString("path");
		magId = intent.getExtras().getString("magId");
		title = intent.getExtras().getString("title");
		url = intent.getExtras().getString("url");
		setContentView(R.layout.bratevel_pdf_new_main);
		initdata();
		// initdata has already finished the activity when no core was opened, so no views are
		// built.
		if(core==null){
			return;
		}
		initviews();
		if(lbmp==null){
			return ;
		}
		// Placeholder image until viewgroup calls hideEmpty: a landscape bean with both halves is
		// merged, otherwise the left half is used and then the right; with no bean the image comes
		// from url when url is non-empty.
		PDFPVPageBean pb = lbmp.getBitmapByIndex(openPage,true);
		Bitmap bmp = null;
		if (pb != null) {
			if(pb.isIslandscape()&&pb.getLeftBh()!=null&&pb.getRightBh()!=null){
				bmp = BitmapLoadUtil.getBitmap(pb.getLeftBh(), pb.getRightBh());
			}else{
				bmp = pb.getLeftBh();
				bmp = bmp == null?pb.getRightBh():bmp;
			}
		}else{
			if(!TextUtils.isEmpty(url)){
				bmp = BitmapLoadUtil.getBitmap(this,url, null);
			}
		}
		emptyIv.setBitmap(bmp);
		// BitmapLoadUtil.clearMemoryCache() runs after the bitmap has been handed to emptyIv.
		BitmapLoadUtil.clearMemoryCache();
	}

	private void initdata() {
		// Without a device id the activity finishes while core is still null.
		if(CommonBaseUtil.getUdid(this)==null){
			Toast.makeText(this, "读取不到机器码，无法解密数据！", Toast.LENGTH_SHORT).show();
			gotoBookShelf();
			return;
		}
		core = openFile(filePath);
		if(core==null||core.countPages()==0){
			Toast.makeText(this, "文件无法打开，删除后重新下载！", Toast.LENGTH_SHORT).show();
			// A file without pages has no page to save: its core is released first.
			if(core!=null){
				core.onDestroy();
				core = null;
			}
			gotoBookShelf();
			return;
		}
		// Landscape gives two pages per screen, any other orientation one.
		mOrientation = getResources().getConfiguration().orientation;
		if(mOrientation ==Configuration.ORIENTATION_LANDSCAPE){
			core.setDisplayPages(2);
		}else{
			core.setDisplayPages(1);
		}
		int size = getResources().getDimensionPixelSize(R.dimen.page_preview_size);
		lbmp = new LoadPreviewBmp(core, new ILoadBitmap() {
			@Override
			public void notificationLoadComplete(int pos, PDFPVPageBean bean, Object lockObject) {
				// Previews are refreshed only while their position is on screen and a lock object
				// came with them; the page view is notified in every case.
				int first = previewgroup.getFirstVisiblePosition();
				int last = previewgroup.getLastVisiblePosition();
				if (lockObject!=null&&checkValid(pos,first,last)) {
					previewAdapter.
					notificationLoadComplete(pos, bean, lockObject);
				}
				viewgroup.notificationLoadComplete(pos, bean);
			}

			@Override
			public void getPreviewPoint(final Point point) {
				// Runs the adapter call on the thread that created myHandler, the one that built
				// the activity.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						previewAdapter.getPreviewPoint(point);
					}
				});
			}
		},size);
		// The saved page is a single-page index. In two-page mode screen s holds pages 2s-1 and 2s,
		// so saved page 7 opens screen 4.
		int page = PDFPreferencesData.getPageByMId(getApplicationContext(), magId);
		if(core.getDisplayPages()==2){
			page = (page+1)/2;
		}
		openPage = page;
		// Clears the decode flag for this magId once a core is open; onDestroy reads it.
		PDFPreferencesData.setDecodeById(this, magId, false);
	}

	/**
	 * 检查位置是否在预览的可见范围内
	 */
	private boolean checkValid(int pos, int first, int last) {
		// Both ends count, so with first 3 and last 6, positions 3 and 6 are valid.
		if (pos >= first && pos <= last) {
			return true;
		}
		return false;
	}

	/**
	 * Every message, whatever its content, opens openPage; callers delay it by 0, 100 or 500 ms.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			viewgroup.openPage(openPage);
		}
	};
	@Override 
	protected void onResume() {
		super.onResume();
	}

	private void initviews() {
		containerView = findViewById(R.id.pdf_container);
		emptyIv = (MyImageView) findViewById(R.id.pdf_new_empty_iv);
        menuView = findViewById(R.id.pdf_new_main_menu_rl);
        // Keeps the menu clear of the status bar and navigation bar once the layout extends under
        // them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
        	menuView.setPadding(0, getMenuPaddingTop(), 0, getMenuPaddingBottom());
        }
        final RelativeLayout viewgroupRl = (RelativeLayout) findViewById(R.id.pdf_new_main_viewgroup_rl);
        RelativeLayout previewgroupRl = (RelativeLayout) findViewById(R.id.pdf_new_main_bottom_rl);
        viewgroup = new PDFViewGroup(this) {
			
			@Override
			public void hideEmpty() {
				emptyIv.setVisibility(View.GONE);
			}

			@Override
			public void loadPreviewBmp(int position) {
				previewAdapter.loadPreview(position);				
			}

			@Override
			public void showPage(int page) {
				hideMenu();
			}
			@Override
			public void showOrHideMenu() {
				// When the menu opens, the preview strip is moved to the screen currently shown.
				if (isMenuShow()) {
					hideMenu();
				} else{
					showMenu();
					setCurrentlyViewedPreview(getCurrPage());
				}
			}
			@Override
			public void getLinkInfo(LinkInfo linkinfo) {
				linkinfo.acceptVisitor(new LinkInfoVisitor() {
					@Override
					public void visitRemote(LinkInfoRemote l) {
					}
					@Override
					public void visitInternal(LinkInfoInternal l) {
					}
					@Override
					public void visitExternal(LinkInfoExternal l) {
					}
				});
			}
        };
        viewgroup.setMuPDFCore(core,lbmp);
        viewgroupRl.addView(viewgroup);
		
		previewgroup = new TwoWayView(this);
		previewgroup.setOrientation(TwoWayView.Orientation.HORIZONTAL);
		previewAdapter = new PDFPreviewPagerAdapter(this,core,lbmp,previewgroup);
		previewgroup.setAdapter(previewAdapter);
		previewgroupRl.addView(previewgroup);
		previewgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the preview already being viewed does nothing.
				if(previewAdapter.getCurrentlyViewing()==position){
					return;
				}
				viewgroup.openPage(position);
				setCurrentlyViewedPreview(position);
			}
		});
		titleTv = (TextView) findViewById(R.id.pdf_new_main_title_tv);
		if(!TextUtils.isEmpty(title)){
			titleTv.setText(title);
		}
		backIv = (ImageView) findViewById(R.id.pdf_new_main_back_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoBookShelf();
			}
		});
		// The menu starts hidden, and the first page opens through the queued message after all
		// views exist.
		hideMenu();
		myHandler.sendEmptyMessage(0);
	}
	
	private int getMenuPaddingBottom() {
		Resources resources = getResources();
		boolean isShowMenu = false;
		// Reads the framework's own resources by name; the padding is 0 when the flag or the
		// dimension is missing or the flag is false.
		int rid = resources.getIdentifier("config_showNavigationBar","bool", "android");
		if(rid>0){
			isShowMenu = resources.getBoolean(rid);
		}
		if(isShowMenu){
			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
			if(resourceId>0){
				return resources.getDimensionPixelSize(resourceId);
			}
		}
		return 0;
	}

	private int getMenuPaddingTop() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Never less than 30 px, even when the visible frame starts at 0.
		int statusBarHeight = frame.top > 30?frame.top:30;
	    return statusBarHeight;
	}

	private void showMenu() {
		isMenuShow = true;
		menuView.setVisibility(View.VISIBLE);
		// System bars are only changed above JELLY_BEAN_MR2, that is from KITKAT on, where the
		// immersive flags exist.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
			showSystemUI();
		}
	}
	Handler handler = new Handler();
	private void hideMenu() {
		isMenuShow = false;
		menuView.setVisibility(View.GONE);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
			hideSystemUI();
		}
	}
	
	@SuppressLint("NewApi")
	private void hideSystemUI() {
		// Hides status and navigation bars while keeping the layout stable, so toggling the menu
		// does not resize the content.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE);
	}
	
	@SuppressLint("NewApi")
	private void showSystemUI() {
		// Reveals the bars again with the sticky immersive flag.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public boolean isMenuShow() {
		return isMenuShow;
	}
	private void setCurrentlyViewedPreview(int position) {
		previewAdapter.setCurrentlyViewing(position);
		centerPreviewAtPosition(position);
	}

	private void centerPreviewAtPosition(final int position) {
		// With width 1080 and child width 200, one-page mode offsets by 540-100=440 and two-page
		// mode by 540-200=340.
		if (previewgroup.getChildCount() > 0) {
			View child = previewgroup.getChildAt(0);
			int childMeasuredWidth = child.getMeasuredWidth(); 
			if(childMeasuredWidth>0){
				if(core.getDisplayPages()==2){
					previewgroup.setSelectionFromOffset(position, previewgroup.getWidth()/2 - childMeasuredWidth);
				}else{
					previewgroup.setSelectionFromOffset(position, previewgroup.getWidth()/2 - childMeasuredWidth/2);
				}
			}
		} else {
			// With no children laid out yet the strip is hidden and the call retries every 300 ms
			// until a child exists.
			previewgroup.setVisibility(View.INVISIBLE);
			previewgroup.postDelayed(new Runnable() {
				@Override
				public void run() {
					previewgroup.setVisibility(View.VISIBLE);
					centerPreviewAtPosition(position);
				}
			}, 300);
		}
	}

	@Override
	public void onClick(View v) {
	}
	private void getOpenPage(int mcurr){
		if(core.getDisplayPages()==2){
			// Converts the old screen index after the display-page count has switched: entering
			// two-page mode, page 7 gives 4 and page 6 gives 3; entering one-page mode, screen 3
			// gives page 6, capped at the last page.
			openPage = mcurr%2==0?mcurr/2:(mcurr+1)/2;
		}else{
			openPage = Math.min(mcurr*2, core.countPages()-1);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == START_BILLING_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
		} else if (requestCode == START_OUTLINE_ACTIVITY) {
			// The result code is the chosen single-page index; in two-page mode page 7 opens
			// screen 4.
			if (resultCode >= 0) {
				int mcurr = resultCode;
				if(core.getDisplayPages()==2){
					mcurr = (mcurr+1)/2 ;//双页显示时 页码+1/2 
				}
				openPage = mcurr;
				// Delayed so the page opens after this activity has resumed.
				myHandler.sendEmptyMessageDelayed(0, 500);
			} 
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(core==null){
			return;
		}
		// Same page-count rule as initdata; the page is recomputed from the screen shown under the
		// old mode.
		mOrientation = getResources().getConfiguration().orientation;
		if(mOrientation ==Configuration.ORIENTATION_LANDSCAPE){
			core.setDisplayPages(2);
		}else{
			core.setDisplayPages(1);
		}
		hideMenu();
		getOpenPage(getCurrPage());
		myHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	
	
	public void decodeFile(String filePath){
		AndroidCode andrCode = AndroidCode.getInstance();
		// Nothing is done without a device id; otherwise the id is passed through os and the
		// result with the path to op.
		String macinfo = CommonBaseUtil.getUdid(getApplicationContext());
		if(macinfo!=null){
			macinfo = andrCode.os(macinfo);//mac地址变换
			andrCode.op(filePath,macinfo);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key through gotoBookShelf so the reading position is saved.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoBookShelf();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void gotoBookShelf(){
		if (!(core == null)) {
			int currentPage = getCurrPage();
			if(core.getDisplayPages()==2){
				// Stored as a single-page index: the screen's first page, 2s-1 for screen s.
				currentPage = currentPage*2-1;
			}
			// Keeps the saved index within the single pages; screen 0 in two-page mode gives -1,
			// saved as 0.
			currentPage = Math.max(0,Math.min(core.countSinglePages()-1, currentPage));
			PDFPreferencesData.savePageByMId(this, magId, currentPage);
			// A whole percent of the single pages, e.g. page 6 of 40 gives 15.
			int currentProgress = (currentPage * 100)/core.countSinglePages();
			PDFPreferencesData.saveCurrentProgress(this,magId, currentProgress);
		}
		finish();
		// Replaces the default exit animation with a fade and slide to the right.
		overridePendingTransition(R.anim.fade_no, R.anim.right_out_anim);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// decodeFile runs at most once per open: skipped when the flag is already set, then the
		// flag is set.
		boolean decode = PDFPreferencesData.getDecodeById(this, magId);
		if(decode){
			return;
		}
		decodeFile(filePath);
		PDFPreferencesData.setDecodeById(this, magId, true);
	}
	
	/**
	 * 返回当前显示的页码除*显示页数的值
	 */
	private int getCurrPage() {
		// Returns 0 when the views were never built.
		return viewgroup!=null?viewgroup.getMCurScreen():0;
	}

	private MuPDFCore openFile(String path) {
		// A set decode flag means decodeFile runs before the first attempt; a failed attempt
		// triggers decodeFile and one retry.
		boolean decode = PDFPreferencesData.getDecodeById(this, magId);
		if(decode){
			decodeFile(filePath);
		}
		core = getMuPDFCore(path);
		if(core == null){
			decodeFile(filePath);
			core = getMuPDFCore(path);
		}
		Log.e("mg", "core: "+core);
		return core;
	}

	private MuPDFCore getMuPDFCore(String path) {
		try {
			// Also assigns the core field and clears the outline data cached for any earlier
			// document; any exception yields null.
			core = new MuPDFCore(path);
			OutlineActivityData.set(null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return core;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e("mg", "onLowMemory --->warn.....");
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.e("mg", "onTrimMemory --->warn.....");
	}
	
}
