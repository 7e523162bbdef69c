/*
 * Wraps one loading dialog, built from a layout in the constructor, with show and hide calls that
 * do nothing when it is already in the wanted state.
 */
package com.bratevel.common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bratevel.magsdk.R;

public class PopupWindowUtilt {

	public Dialog loadPw;
	
	public PopupWindowUtilt(Context context){
		loadPw = getLoadPw(context);
	}

	private Dialog getLoadPw(Context context) {
		View view =LayoutInflater.from(context).inflate(R.layout.bratevel_popupwindow_load, null);
		Dialog dialog = new Dialog(context, R.style.commondialog);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		return dialog;
	}
	
	public void showLoadingPw(){
		if(loadPw!=null && !loadPw.isShowing()){
			loadPw.show();
		}
	}
	
	public void hideLoadingPw(){
		if(loadPw!=null && loadPw.isShowing()){
			loadPw.dismiss();
		}
	}
	
	/**
	 * After this the back key no longer dismisses the dialog.
	 */
	public void setNoCancel(){
		loadPw.setCancelable(false);
	}
}
