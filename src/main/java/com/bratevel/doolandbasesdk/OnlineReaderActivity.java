/*
 * Online preview reader that shows a magazine's pages in a PDFOnlineViewGroup while
 * OnlineDownManager downloads thumbnails and page files. onCreate builds the view group with
 * callbacks that look up paths and open pages through the shared omagbean. It then sends a delayed
 * message whose handler loads that bean, opens page 0 and starts the downloads. Download results
 * come back through downComplete, which posts view updates to the view group, and downloads stop
 * in onPause and restart in onResume once omagbean is set.
 */
package com.bratevel.doolandbasesdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.common.bean.OnlieMagzineBean;
import com.bratevel.common.bean.OnlieMagzineSubBean;
import com.bratevel.common.log.Log;
import com.bratevel.common.util.ConstantUtil;
import com.bratevel.common.util.PopupWindowUtilt;
import com.bratevel.common.util.PublicDataUtils;
import com.bratevel.magsdk.R;
import com.bratevel.online.down.AsyncTaskToOnline;
import com.bratevel.online.down.OnlineDownManager;
import com.bratevel.view.online.mupdf.PDFOnlineViewGroup;

import java.io.File;

/**
 * 在线阅览界面
 * 
 */
public class OnlineReaderActivity extends Activity implements AsyncTaskToOnline.IDownListener {

	private Activity act;
	private OnlineDownManager omanager;
	private String magId;
	private PDFOnlineViewGroup viewgroup;
	private OnlieMagzineBean omagbean;
	private PopupWindowUtilt loadPw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		//读取动画 
		loadPw = new PopupWindowUtilt(this);
		magId = getIntent().getStringExtra("magId");
		omanager = new OnlineDownManager(this);
		showLoad();
		viewgroup = new PDFOnlineViewGroup(this) {
			@Override
			public void showPage(int page) {
				// Reaching the last listed page, for example index 9 of a 10-entry list, shows the
				// notice that only the preview pages can be read online.
				if (page >= omagbean.osbLists.size() - 1) {
					Toast.makeText(act, "亲，在线试读仅能看前十页哦，如需阅读请登陆后放入期刊架下载阅读。", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void showOrHideMenu() {

			}

			@Override
			public MuPDFCore getMuPDFCore(int page) {
				// Any page request closes the loading popup shown in onCreate.
				hideLoad();
				return getNewMuPDFCore(page);
			}

			@Override
			public String getFilePath(int page) {
				// A path is only given for indexes inside osbLists; a null bean or an out-of-range
				// page yields null.
				if (omagbean == null || page < 0 || page > (omagbean.osbLists.size() - 1))
					return null;
				return ConstantUtil.getMagOnlineByUrl(magId, omagbean.osbLists.get(page).small_pic_url);
			}
		};
		setContentView(viewgroup);
		// The bean is fetched in the handler 200 ms after the view group becomes the content view,
		// and the page callbacks above all read it.
		myHandler.sendEmptyMessageDelayed(0, 200);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Removing the pending runnable first means several rapid changes reopen the current page
		// only once, 500 ms after the last change.
		myHandler.removeCallbacks(run);
		myHandler.postDelayed(run, 500);
	}
	
	public Runnable run =new  Runnable() {
		@Override
		public void run() {
			viewgroup.openPage(viewgroup.getMCurScreen(),omagbean.osbLists.size());
		}
	};

	private void showLoad() {
		loadPw.showLoadingPw();
	}

	private void hideLoad() {
		loadPw.hideLoadingPw();
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			omagbean = PublicDataUtils.getOnlieMagzineBean();
			viewgroup.openPage(0, omagbean.osbLists.size());
			omanager.setData(omagbean.osbLists, magId);
			omanager.doTask();
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
		// All downloads are cancelled whenever the activity leaves the foreground, and the missing
		// files are queued again when it returns.
		omanager.cancelAllTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the delayed handler has not run yet, so omagbean is still null and
		// the handler's own doTask starts the first downloads.
		if (omagbean != null) {
			omanager.setData(omagbean.osbLists, magId);
			omanager.doTask();
		}
	}

	/** md5 pdf密码规则 */
	public String getPassWord(String magId, int page) {
		// Builds the key from a fixed prefix, the id with "b_" removed and the page number, then
		// hashes it with MD5; for magId b_42 and page 3 the variable part is 42_3.
		String password = "bratevel123_" + magId.replace("b_", "") + "_" + page;
		return ConstantUtil.getMD5(password);
	}

	// mupdf

	public MuPDFCore getNewMuPDFCore(int page) {
		OnlieMagzineSubBean osb = omagbean.osbLists.get(page);
		if (osb != null) {
			try {
				String filename = ConstantUtil.getMagOnlineByUrl(magId, osb.file_url);
				if (!new File(filename).exists()) {
					return null;
				}
				// The password uses the 1-based page number, so index 0 opens with page 1's key; a
				// missing file or any exception yields null.
				return new MuPDFCore(filename, getPassWord(magId, page + 1));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void downComplete(final String filePath, final String page, int flag) {
		// Pages arrive as 1-based numeric strings, so page "3" becomes index 2.
		final int pageIndex = Integer.valueOf(page) - 1;
		
		switch (flag) {
		case 0: // 缩略图下载完成
			if (viewgroup.checkValidate(pageIndex)) {
				// post queues the update on the view's UI thread instead of touching the view from
				// this callback directly.
				viewgroup.post(new Runnable() {
					public void run() {
						Log.e("mg","downPicComplete" + "  filePath: " + filePath
								+ "  page:" + page);
						viewgroup.notificationLoadComplete(pageIndex);
					}
				});
			}
			break;
		case 1: // 页面文件下载完成
			Log.i("mg", pageIndex+"-->");
			// Full page files are loaded only when checkCurrPage accepts the index, while
			// thumbnails are checked with checkValidate.
			if(viewgroup.checkCurrPage(pageIndex)){
				viewgroup.post(new Runnable() {
					public void run() {
						viewgroup.loadNormalBitmap(pageIndex);
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//退出阅读界面
			finish();
			// Called after finish so the exit uses the fade and right-slide animations.
			overridePendingTransition(R.anim.fade_no,R.anim.right_out_anim);
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
}
