/* Stand-in for the WeChat SDK (a host app that cannot run here): only what the share code calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Its IWXAPI keeps the app id it was registered with and the last request it was sent. */
public class WXAPIFactory {
	public static String registeredAppId;
	public static BaseReq lastReq;

	/**
	 * Context and appId are ignored; both calls just store their argument and return true, and
	 * nothing reaches WeChat.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}
		};
	}
}
