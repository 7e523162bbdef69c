/*
 * Wraps one loading Dialog built from share_loading in the constructor. show and hide check
 * isShowing, so repeated calls do nothing extra.
 */
package com.bratevel.share_library;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bratevel.magsdk.R;

/**
 * 
 * description:用于显示正在分享<p>
 *
 */
public class SharePopupWindowUtilt {
	
	
	/**
	 * Built once per instance and reused by every show and hide call.
	 */
	public Dialog loadPw;
	
	public SharePopupWindowUtilt(Context mContext) {
		loadPw = getLoadPw(mContext);
	}

	private Dialog getLoadPw(Context mContext) {
		
		View loadView = LayoutInflater.from(mContext).inflate(R.layout.share_loading, null);
		
		Dialog loadPw = new Dialog(mContext, R.style.commondialog);

		loadPw.setContentView(loadView);
		loadPw.setCancelable(true);
		
		return loadPw;
	}

	/**
	 * 显示正在加载的PW
	 */
	public void showLoadingPw() {
		if(loadPw  !=  null && !loadPw.isShowing()){
			loadPw.show();
		}
	}
	/**
	 * 隐藏正在加载的PW
	 */
	public void hideLoadingPw() {
		if(loadPw  !=  null && loadPw.isShowing()){
			loadPw.dismiss();
		}
	}
	
	/**
	 * After this call, the back key no longer dismisses the loading dialog.
	 */
	public void setNoCancel(){
		loadPw.setCancelable(false);
	}
}
