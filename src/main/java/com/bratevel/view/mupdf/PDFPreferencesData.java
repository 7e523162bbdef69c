/*
 * Saves per-id reading state in private SharedPreferences, written with commit so each write
 * finishes before the method returns. Page number and progress share the "mId_info" file, and the
 * decode flag uses "mId_decode". Page and progress read as 0 when never saved, and the decode flag
 * reads as true.
 */
package com.bratevel.view.mupdf;

import android.content.Context;
import android.content.SharedPreferences;

public class PDFPreferencesData {

	/**
	 * 获取一本杂志 当前页码 数
	 * 
	 * @param mId
	 *            杂志id
	 */
	public static int getPageByMId(Context cxt, String mId) {
		SharedPreferences sp = cxt.getSharedPreferences("mId_info",
				Context.MODE_PRIVATE);
		return sp.getInt(mId, 0);
	}

	
	public static void savePageByMId(Context cxt, String mId,int currPage) {
		SharedPreferences sp = cxt.getSharedPreferences("mId_info",
				Context.MODE_PRIVATE);
		sp.edit().putInt(mId,currPage).commit();				
	}
	
	public static void setDecodeById(Context cxt, String id,boolean bool){
		SharedPreferences sp = cxt.getSharedPreferences("mId_decode",
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(id, bool).commit();
	}
	public static boolean getDecodeById(Context cxt, String id){
		SharedPreferences sp = cxt.getSharedPreferences("mId_decode",
                Context.MODE_PRIVATE);
        // A missing entry counts as true, so an id is treated as set to decode until setDecodeById
        // stores false.
        return sp.getBoolean(id, true);
	}

	
	public static void saveCurrentProgress(Context cxt, String mId, int progress) {
		SharedPreferences sp = cxt.getSharedPreferences("mId_info",
				Context.MODE_PRIVATE);
		// The prefix keeps progress apart from the page number in the same file; for example, id
		// "42" stores its page under "42" and its progress under "progress42".
		sp.edit().putInt("progress" + mId, progress).commit();
	}

	public static Integer getCurrentProgress(Context cxt, String mId) {
		SharedPreferences sp = cxt.getSharedPreferences("mId_info",
				Context.MODE_PRIVATE);
		return sp.getInt("progress" + mId, 0);
	}
	
}
