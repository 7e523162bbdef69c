/*
 * Robolectric tests for the detail screen's share dialog and its three choices: 0 sends a WeChat
 * request to a chat session, 1 sends one to the timeline, and 2 opens ShareEditActivity for Weibo.
 * The SDK classes expose static fields that record the last request, the registered app id and the
 * last platform, content and media. The tests read those fields, and tearDown clears lastReq so no
 * request carries into the next test.
 */
package com.bratevel;

import static com.bratevel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratevel.common.util.ConstantUtil;
import com.bratevel.doolandbasesdk.MagDetailActivity;
import com.bratevel.magsdk.R;
import com.bratevel.share_library.ShareEditActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@After
	public void tearDown() throws Exception {
		WXAPIFactory.lastReq = null;
		TestSupport.resetSdk();
	}

	/** Taps the detail screen's share icon and then the given choice of the dialog. */
	static void share(MagDetailActivity detail, int choice) {
		// The share icon opens the dialog; the grid's three choices are waited for before one is
		// clicked.
		detail.findViewById(R.id.rightTv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup grid = (ViewGroup) dialog.findViewById(R.id.dialog_share_choose_gridview);
		waitUntil("the choices", () -> grid.getChildCount() == 3);
		grid.getChildAt(choice).performClick();
	}

	@Test
	public void weChatAndMomentsGetTheIssueWithASnapshotThumbnail() throws Exception {
		MagDetailActivity detail = OnlineReaderTest.loadedDetail("b_1001");
		share(detail, 0);
		waitUntil("the WeChat request", () -> WXAPIFactory.lastReq != null);
		// The snapshot image file must be written and non-empty once the request is sent.
		assertTrue(new File(ConstantUtil.getShareImgPaht()).length() > 0);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("Vogue时尚", req.message.title);
		assertTrue(req.message.description.contains("《Vogue时尚》"));
		assertEquals("http://app.example/MobileAppDownload/down.html", req.message.mediaObject.webpageUrl);
		// The thumbnail bytes in the request must decode to a 100 by 100 bitmap.
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		assertEquals(100, thumb.getWidth());
		assertEquals(100, thumb.getHeight());
		// The app id taken from the manifest metadata must be the one registered with the API.
		assertEquals("wxmagsdkexample", WXAPIFactory.registeredAppId);

		WXAPIFactory.lastReq = null;
		share(detail, 1);
		waitUntil("the Moments request", () -> WXAPIFactory.lastReq != null);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
	}

	@Test
	public void weChatWithoutAppIdSaysSoAndSendsNothing() throws Exception {
		MagDetailActivity detail = OnlineReaderTest.loadedDetail("b_1001");
		// Removes WEIXIN_APPID from the app's metadata after the detail has loaded, so sharing
		// must raise the toast and send nothing even after 1.5 seconds of settling.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(detail.getPackageName()).applicationInfo.metaData.remove("WEIXIN_APPID");
		share(detail, 0);
		assertEquals("微信appid配置异常", ShadowToast.getTextOfLatestToast());
		TestSupport.settle(1500);
		assertNull(WXAPIFactory.lastReq);
	}

	@Test
	public void weiboEditCountsSubmitsAndCloses() throws Exception {
		MagDetailActivity detail = OnlineReaderTest.loadedDetail("b_1001");
		share(detail, 2);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShareEditActivity.class.getName(), intent.getComponent().getClassName());
		TestSupport.settle(200);

		// The edit screen must show its title and layout, and its back button must finish it.
		ShareEditActivity first = Robolectric.buildActivity(ShareEditActivity.class, intent).setup().get();
		assertEquals("分享到新浪微博", ((TextView) first.findViewById(R.id.share_topbar_tv_title)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.share_activity_layout).getVisibility());
		first.findViewById(R.id.share_topbar_iv_back).performClick();
		assertTrue(first.isFinishing());

		// opened with no text: an empty box and the whole count
		Intent noText = new Intent(intent);
		noText.removeExtra("content");
		ShareEditActivity blank = Robolectric.buildActivity(ShareEditActivity.class, noText).setup().get();
		// With the content extra removed, the box is empty and the counter shows the full limit of
		// 90.
		assertEquals("还可输入90", ((TextView) blank.findViewById(R.id.share_tv_text_count)).getText().toString());

		ShareEditActivity edit = Robolectric.buildActivity(ShareEditActivity.class, intent).setup().get();
		EditText text = (EditText) edit.findViewById(R.id.share_activity_et);
		TextView count = (TextView) edit.findViewById(R.id.share_tv_text_count);
		String content = intent.getStringExtra("content");
		assertEquals(content, text.getText().toString());
		// The counter shows 90 minus the text length; 95 characters give -5, so the count goes
		// below zero instead of stopping at zero.
		assertEquals("还可输入" + (90 - content.length()), count.getText().toString());
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 95; i++) {
			longText.append('x');
		}
		text.setText(longText);
		assertEquals("还可输入-5", count.getText().toString());
		// Submitting over the limit still sends: the text plus a download line goes to Sina with
		// the share image file as media, and the screen finishes.
		edit.findViewById(R.id.share_activity_submit).performClick();
		assertEquals(SHARE_MEDIA.SINA, UMSocialService.lastPlatform);
		assertEquals(longText + "\n 客户端下载地址：http://app.example/MobileAppDownload/down.html", UMSocialService.lastContent);
		assertEquals(new File(ConstantUtil.getShareImgPaht()), UMSocialService.lastMedia.file);
		assertTrue(edit.isFinishing());
	}
}
