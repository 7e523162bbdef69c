/* Stand-in for the Umeng share SDK (a sign-in and share service that cannot be had here). */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	/** No single sign-on app is installed here, so no request code has a handler. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
