/*
 * Sends a web-page message to WeChat, either to a friend chat (tag 102) or to the timeline (any
 * other tag). The constructor reads the app id through ShareCommonUtil. With no id it shows a
 * toast and leaves api and loadPw null, and shareToWeixin then returns without sharing. Otherwise
 * shareToWeixin stores its arguments in fields, shows the loading dialog, and posts a message that
 * myHandler handles one second later. The handler hides the dialog and calls doShare with the
 * stored fields. doShare builds a 100x100 thumbnail, substitutes a default url for short ones, and
 * sends the request.
 */
package com.bratevel.share_library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 
 * description:分享到微信，朋友圈<p>
 *
 */
public class WeiXinShareUtil {

	/**
	 * 微信
	 */
	private IWXAPI api;
	
	private Context mContext;
	
	//微信appId,初始化
	String appID ;
	
	/**
	 * The thumbnail is scaled to exactly this width and height, e.g. a 400x200 image becomes
	 * 100x100.
	 */
	private static final int THUMB_SIZE = 100;
	
	/**
	 * These fields carry the arguments across the delay; a second shareToWeixin call within that
	 * second overwrites them, so both pending messages send the later values.
	 */
	private String weburl;
	
	private String title;
	
	private String content;
	
	private String imageLocalPath;
	
	private int tag;
	
	private SharePopupWindowUtilt loadPw;   //点击后弹出
	
	private UMSocialService mController;
	
	public WeiXinShareUtil(Context mContext) {
		this.mContext = mContext;
		
		appID = ShareCommonUtil.getWeixinAppid(mContext);
		
		// When this is null, api and loadPw stay null; calling doShare directly would then throw
		// NullPointerException.
		if(appID == null){
			Toast.makeText(mContext, "微信appid配置异常", Toast.LENGTH_SHORT).show();
		}else{
			//把app跟微信绑定在一起，这里传入上下文，和申请的id
			api = WXAPIFactory.createWXAPI(mContext, appID);
			//把app注册到微信
			api.registerApp(appID);
			loadPw = new SharePopupWindowUtilt(this.mContext);
		}
	}
	
	public void shareToWeixin(String title,String imageurl,String weburl,String content,int tag){
		this.title = title;
		this.imageLocalPath = imageurl;
		this.weburl = weburl;
		this.content = content;
		this.tag = tag;
		
		// appid配置异常时未初始化，无法分享
		if(loadPw == null){
			// Returns after only the constructor's toast; nothing is sent.
			return;
		}
		
		loadPw.showLoadingPw();
		
		// The share runs one second later on myHandler's thread, after the loading dialog has been
		// shown.
		myHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	/**
	 * 
	 * 分享到微信
	 * 
	 * @param title
	 *            标题
	 * @param imagePath
	 *            本地图片路径，用于生成缩略图
	 * @param weburl
	 *            url
	 * @param content
	 *            描述
	 * @param tag
	 *            102为微信好友，其余为朋友圈
	 */
	public void doShare(String title, String imagePath, String weburl, String content,int tag) {
		Bitmap bmp = null;
		if(imagePath!=null){
			// decodeFile returns null for a missing or undecodable file, and in that case no
			// thumbnail is attached.
			bmp = BitmapFactory.decodeFile(imagePath);
		}
		
		Bitmap thumbBmp = null;
		if(bmp!=null){
			thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		}
		
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		
		// A null url or one shorter than 20 characters is replaced by the default url, e.g. a
		// 15-character url is dropped.
		if(weburl==null||weburl.length()<20){
			weburl = "http://www.magshare.example";
		}
		webpage.webpageUrl = weburl;
		WXMediaMessage msgWeb = new WXMediaMessage(webpage);
		msgWeb.title = title;
		msgWeb.description = content;
		if (thumbBmp != null) {// 缩略图
			byte[] thumbByte = ShareCommonUtil.bmpToByteArray(thumbBmp, true);
			msgWeb.thumbData = thumbByte;
		}
		/**
		 * transaction作为本次请求的唯一标识，由buildTransaction()生成
		 */
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Produces "webpage" followed by the current time in milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message = msgWeb;
		// Only 102 picks a friend chat; 103 and any other value go to the timeline.
		if (tag == 102) {// 微信好友
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {// 朋友圈
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}
	
	/**
	 * Created in the field initializer with no Looper argument, so it binds to the Looper of the
	 * constructing thread, and that thread must have one.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loadPw.hideLoadingPw();
			doShare(title, imageLocalPath, weburl, content, tag);
		}
	};
	
	/**
	 * 生成带当前时间戳的transaction标识
	 * @param type
	 * @return
	 */
	private String buildTransaction(final String type) {
	
		// With a null type the id is only the millisecond time; two calls in the same millisecond
		// give the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
	
}
