/* Stand-in for the Umeng share SDK (a sign-in and share service that cannot be had here). */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.OauthHelper;

/** Authorizes at once and keeps what the last directShare sent, answering 200. */
public class UMSocialService {
	public static SHARE_MEDIA lastPlatform;
	public static String lastContent;
	public static UMImage lastMedia;

	private String content;
	private UMImage media;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage media) {
		this.media = media;
	}

	public SocializeConfig getConfig() {
		return new SocializeConfig();
	}

	/**
	 * Calls onStart and onComplete at once with an empty Bundle, where Umeng would first open the
	 * platform's sign-in; onError and onCancel are never called.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		OauthHelper.setAuthenticated(platform);
		listener.onComplete(new Bundle(), platform);
	}

	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		lastPlatform = platform;
		lastContent = content;
		lastMedia = media;
		listener.onComplete(platform, 200, new SocializeEntity());
	}
}
