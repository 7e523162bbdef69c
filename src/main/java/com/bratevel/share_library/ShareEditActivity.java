/*
 * Lets the user edit share text for Sina Weibo (tag 100) or Tencent Weibo (any other tag) and post
 * it through the Umeng social service. onCreate reads the launch extras, fills the text box and a
 * remaining-character counter, and shows the image preview. If the platform has no OAuth yet, it
 * shows a loading dialog and starts authorization. The content layout is shown only once the
 * platform is authorized. Submitting appends the download url and calls directShare, and the
 * activity finishes on result code 200. Cancelling authorization also finishes it.
 * onActivityResult forwards SSO results to Umeng so that authorization can complete.
 */
package com.bratevel.share_library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevel.magsdk.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

import java.io.File;

/**
 * 
 * description:微博的分享activity<p>
 *
 */
public class ShareEditActivity extends Activity {

	/**
	 * 100 selects Sina; every other value, including a missing extra, which reads as 0, selects
	 * Tencent.
	 */
	private int tag; //sina weibo   or  tencent

	private ImageView backIv;
	
	private EditText contentEt;
	
	private ImageView picIv;
	
	private Button submitBtn;
	
	private TextView countTv;
	
	/**
	 * Used only to compute the counter text; nothing here stops typing past it.
	 */
	private int largestTextCount = 90;
	
	private Context mContext;
	
	//授权成功后显示
	private RelativeLayout contentLayout;
	
	//放的是content，imageurl，title,
	private String orignContent;
	
	private String weburl;
	
	private String imageLocalPath;
	
	private String shareTitle;
	
	/**
	 * Shared by the authorization and posting callbacks to show and hide one loading dialog.
	 */
	private SharePopupWindowUtilt loadPw;   //点击后弹出
	
	private UMSocialService mController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.share_activity_edit);
		
		mContext = this;
		
		contentEt = (EditText) findViewById(R.id.share_activity_et);
		countTv = (TextView)findViewById(R.id.share_tv_text_count);
		
		submitBtn = (Button) findViewById(R.id.share_activity_submit);
		backIv = (ImageView) findViewById(R.id.share_topbar_iv_back);
		
		try {
			this.getPackageManager().getActivityInfo(this.getComponentName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		loadPw = new SharePopupWindowUtilt(this);
		
		// getExtras returns null when the activity is started without extras, and the next line
		// would then throw; openShare always supplies them.
		Bundle bundle = getIntent().getExtras();
		
		tag = bundle.getInt("tag");
		
		weburl = bundle.getString("weburl");
		imageLocalPath = bundle.getString("imageurl");
		shareTitle = bundle.getString("title");
		//weburl为null时置为空字符串
		if(weburl==null){
			weburl = "";
		}
		
		// Null becomes "" so that length() below and setText stay safe.
		orignContent = bundle.getString("content");
		if(orignContent==null){
			orignContent = "";
		}
		
		contentEt.setText(orignContent);
		
		// For example, 30 characters of content show 还可输入60, and 95 characters show -5.
		countTv.setText("还可输入"+(largestTextCount-orignContent.length()));
		
		contentEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The count is recomputed from the whole current text, so pastes and deletions are
				// counted the same way.
				countTv.setText("还可输入"+(largestTextCount-s.toString().length()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		picIv = (ImageView) findViewById(R.id.share_activity_pic);
		
		// decodeFile returns null for an unreadable file, which leaves the preview empty.
		if(imageLocalPath!=null){
			picIv.setImageBitmap(BitmapFactory.decodeFile(imageLocalPath));
		}else{
			picIv.setBackgroundDrawable(null);
		}
		

		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The download label and weburl are appended to whatever the user typed; with no
				// url, the text ends in the bare label.
				doShare(contentEt.getText().toString()+"\n 客户端下载地址："+weburl);
			}
		});
		
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareEditActivity.this.finish();
			}
		});
		
		contentLayout = (RelativeLayout) findViewById(R.id.share_activity_layout);
		
		// Must be assigned before the authorization calls below, because they, doShare and
		// onActivityResult all use mController.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		
		// The layout stays hidden until authorization is confirmed, either now or in the
		// onComplete callback.
		if(tag == 100){
			setTopbarTitle("分享到新浪微博");
			if(OauthHelper.isAuthenticated(mContext, SHARE_MEDIA.SINA)){
				contentLayout.setVisibility(View.VISIBLE);
			}else{
				loadPw.showLoadingPw();
				shouquanSina();
			}
		}else{
			setTopbarTitle("分享到腾讯微博");
			if(OauthHelper.isAuthenticated(mContext, SHARE_MEDIA.TENCENT)){
				contentLayout.setVisibility(View.VISIBLE);
			}else{
				loadPw.showLoadingPw();
				shouquanTencent();
			}
		}
	}
	
	private void setTopbarTitle(String str){
		TextView titleTv = (TextView) findViewById(R.id.share_topbar_tv_title);
		
		titleTv.setText(str);
	}
	
	public void doShare(String content){
		// The text and image are set on the shared controller first, because directShare posts
		// whatever the controller currently holds.
		mController.setShareContent(content);
		
		if(imageLocalPath!=null){
			mController.setShareMedia(new UMImage(this,new File(imageLocalPath)));
		}else{
			// Clears any media left on the controller from an earlier share.
			mController.setShareMedia(null);
		}
		
		SHARE_MEDIA share_media;
		
		if(tag == 100){
			share_media = SHARE_MEDIA.SINA;
		}else{
			share_media = SHARE_MEDIA.TENCENT;
		}
		
		// onStart reopens the loading dialog for the network post.
		mController.directShare(mContext, share_media,new SocializeListeners.SnsPostListener() {
        	@Override
        	public void onStart(){
        		loadPw.showLoadingPw();
        	}
        	@Override
            public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
        		loadPw.hideLoadingPw();
        		// Any other code leaves the screen open with the loading dialog hidden, so the
        		// user can edit and submit again.
        		if(eCode == 200){
        			ShareEditActivity.this.finish();
        		}
            }
        });
	}
	
	/**
	 * 新浪授权
	 */
	public void shouquanSina() {
        // Starts Sina OAuth. Success reveals the editor and cancel closes the activity. Error only
        // hides the loading dialog, which leaves the editor hidden.
        mController.doOauthVerify(mContext, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }
            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
            	loadPw.hideLoadingPw();
            }
            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
            	// The loading dialog is hidden before the editor is revealed.
            	loadPw.hideLoadingPw();
                //用户中心的授权成功回调
            	contentLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onCancel(SHARE_MEDIA platform) {
            	loadPw.hideLoadingPw();
            	//授权取消
            	ShareEditActivity.this.finish();
            }
        });
	}
	
	/**
	 * tencent授权
	 */
	public void shouquanTencent() {
        // Same flow as shouquanSina, for Tencent Weibo.
        mController.doOauthVerify(mContext, SHARE_MEDIA.TENCENT, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }
            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
            	loadPw.hideLoadingPw();
            }
            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
            	loadPw.hideLoadingPw();
                //用户中心的授权成功回调
            	contentLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onCancel(SHARE_MEDIA platform) {
            	loadPw.hideLoadingPw();
            	//授权取消
            	ShareEditActivity.this.finish();
            }
        });
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is passed to the SSO handler registered for this request code; without it,
		// SSO login never reports back to the auth listeners.
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
}
