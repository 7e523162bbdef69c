/*
 * Runs the SDK setup when the application starts, passing the application context.
 */
package com.bratevel.common.base;

import android.app.Application;

public class MyApplication extends Application{
  @Override
  public void onCreate() {
    super.onCreate();
    BratevelMagSdk.init(getApplicationContext());
  }
}
