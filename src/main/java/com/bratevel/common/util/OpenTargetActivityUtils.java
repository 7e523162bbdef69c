/*
 * Starts the SDK's screens with explicit intents, passing ids and titles as string extras under
 * fixed keys that the target activities must read back. Three of the helpers also set a slide-in
 * animation, which needs the passed context to be an Activity.
 */
package com.bratevel.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratevel.common.offlinetw.OfflineTwlListActivity;
import com.bratevel.doolandbasesdk.CategoryListActivity;
import com.bratevel.doolandbasesdk.MagDetailActivity;
import com.bratevel.doolandbasesdk.OnlineReaderActivity;
import com.bratevel.magsdk.R;
import com.bratevel.reader.mupdf.activity.MuPDFActivity;

public class OpenTargetActivityUtils {

	
	/**
	 * 打开杂志详情页面被调用*/
	public static void openMagDetailActivity(Context context, String magId){
		Intent intent = new Intent();
		intent.setClass(context, MagDetailActivity.class);
		intent.putExtra("magId", magId);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转CategoryListActivity页面*/
	public static void openCategroyListActivity(Context ctx, String categoryId, String categoryName){
		Intent intent=new Intent();
		intent.putExtra("categroyId", categoryId);
		intent.putExtra("categoryName", categoryName);
		intent.setClass(ctx, CategoryListActivity.class);
		ctx.startActivity(intent);
	}
	
	/**
	 * 打开在线电子杂志页面*/
	public static void openOnlineReaderActicity(Context context,String magId){
		// The Activity cast after startActivity throws ClassCastException for any other context,
		// though the screen has already been started by then.
		Intent intent = new Intent(context,OnlineReaderActivity.class);
		intent.putExtra("magId", magId);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.right_in_anim,R.anim.fade_no);
	}

	/**
	 * 打开某个Activity
	 * @param context
	 * @param bundle
	 * @param cls
	 */
	public static void startActivity(Context context,Bundle bundle,Class<? extends Activity> cls){
		Intent intent=new Intent(context,cls);
		if(bundle!=null){
			intent.putExtra("bundle", bundle);
		}
		context.startActivity(intent);
	}
	
	/**
	 * All four values go in as extras under their own names; the same Activity cast as in
	 * openOnlineReaderActicity applies.
	 */
	public static void openReaderPdfActivity(Context context,String magId,String title,String path,String url) {
		Intent pdfIn = new Intent(context,MuPDFActivity.class);
		pdfIn.putExtra("magId", magId);
		pdfIn.putExtra("title", title);
		pdfIn.putExtra("path", path);
		pdfIn.putExtra("url", url);
		context.startActivity(pdfIn);
		((Activity) context).overridePendingTransition(R.anim.right_in_anim,R.anim.fade_no);
	}
	
	public static void openTwOfflineActivity(Context context,String twId){
		Intent intent = new Intent(context,OfflineTwlListActivity.class);
		intent.putExtra("twId", twId);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.right_in_anim,R.anim.fade_no);
	}
}
