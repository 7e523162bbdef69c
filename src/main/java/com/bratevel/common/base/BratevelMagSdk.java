/*
 * Performs one-time setup of downloads and image loading, guarded by a static flag, and tears down
 * the download manager on destroy.
 */
package com.bratevel.common.base;

import android.content.Context;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.download.DownloadWatch;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.util.ConstantUtil;
import com.bratevel.magsdk.R;

public class BratevelMagSdk {
  private static boolean hasInit;

  public static void init(Context context){
    if(!hasInit){
      DownloadWatch.init(context);
      BitmapLoadUtil.needInit(context,ConstantUtil.getImageFloder(),R.drawable.bratevel_default_image);
    }
      // Set outside the check, so repeated init calls do nothing; destroy clears it so the next
      // init sets up again.
      hasInit = true;
  }

  public static void destroy(){
    FileDownManager.getInstance().onDestroy();
    hasInit = false;
  }
}
