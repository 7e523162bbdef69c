/*
 * Facade over AFinalUtil that adds the static isAllowDown switch. When the switch is false, the
 * display calls do nothing and downLoadImagefromUrl returns null. Cache lookups, blur, decoding,
 * merging and the scroll listener still go through. Most methods pass their arguments on
 * unchanged.
 */
package com.bratevel.com.common.loadbitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bratevel.com.afinal.init.AFinalUtil;
import com.bratevel.common.util.ConstantUtil;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class BitmapLoadUtil {
	
	public static void needInit(Context context,String ipath,int rId){
		 AFinalUtil.needInit(context, ipath, rId);
	}
	
	/**
	 * Defaults to true. changeIsAllow sets it, and each gated call reads it when it runs, so a
	 * change affects only later calls.
	 */
	public static boolean isAllowDown = true;
	
	public static void  changeIsAllow(boolean isAll){
		isAllowDown = isAll;
	}
	
	public static boolean isAllowDown(Context context){
		return true;
	}

	public synchronized static void clearMemoryCache() {
		AFinalUtil.clearMemoryCache();
	}


	public static String getBitmapLocalPath(Context context, String url) {
		return AFinalUtil.getBitmapLocalPath(context, url);
	}

	public static Bitmap getBitmap(Context context, String url, String config) {
		return AFinalUtil.getBitmap(context,url, config);
	}
	
	public static Bitmap getBitmap(Context context, String url) {
		return getBitmap(context, url, null);
	}

	public static void display(ImageView view, String url) {
		if(isAllowDown){
			AFinalUtil.display(view, url);
		}
	}

	public static void display(ImageView view, String url, boolean load) {
		display(view, url);
	}
	
	public static void setBackgroundToBlur(final View v, String url) {
		AFinalUtil.setBackgroundToBlur(v, url);
	}

	public static PauseOnScrollListener getPauseOnScrollListener(View view) {
		return AFinalUtil.getPauseOnScrollListener(view);
}

	public static void display(ImageView view, String url, int rId) {
		if(isAllowDown){
			// Passes false as the deny flag, which re-enables network downloads on the shared
			// loader for every later call.
			AFinalUtil.display(view, url, rId, false);
		}
	}

	public static String getFilePath(String url) {
		return ConstantUtil.getImageFilePath(url);
	}
	/**
	 * Returns left and right joined side by side, sized as AFinalUtil.getBitmapMerge describes.
	 */
	public static Bitmap getBitmap(Bitmap left, Bitmap right) {
		return AFinalUtil.getBitmapMerge(left, right);
	}

	public static Bitmap getBitmapByFilePath(String filePath) {
		return AFinalUtil.getDecodeFileToBitmap(filePath);
	}
	
	

	/**
	 * Returns null without touching the network or disk while downloads are switched off.
	 */
	public static String downLoadImagefromUrl(String imgurl, String filePath) {
		if(isAllowDown){
			return AFinalUtil.downLoadImagefromUrl(imgurl, filePath);
		}else{
			return null;
		}
	}
}
