/*
 * Share helpers: one reads the WeChat app id from the manifest, the other turns a bitmap into PNG
 * bytes.
 */
package com.bratevel.share_library;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ShareCommonUtil {

	/** The WeChat app id from the manifest's meta-data WEIXIN_APPID, or null when there is none. */
	public static String getWeixinAppid(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// A manifest without a meta-data block leaves metaData null, hence the check.
			return info.metaData == null ? null : info.metaData.getString("WEIXIN_APPID");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality value. The bitmap is compressed before it is recycled, since a
		// recycled bitmap can't be drawn.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
