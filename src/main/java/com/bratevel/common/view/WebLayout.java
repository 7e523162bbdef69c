/*
 * One page slot: a web view for the HTML template, a progress bar and a retry text. All three are
 * found by id after inflation, so the inflated layout must contain them. Content reaches the
 * page's script through javascript URLs calling getData and changeImg, with every argument passed
 * through escapeJsString.
 */
package com.bratevel.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevel.magsdk.R;

public class WebLayout extends RelativeLayout {
	private MyWebView myWebView;
	private ProgressBar progressBar;
	private TextView textView;
	
	public WebLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		myWebView = (MyWebView)findViewById(R.id.web_layout_mwv);
		progressBar = (ProgressBar)findViewById(R.id.web_layout_pb);
		textView = (TextView)findViewById(R.id.web_layout_tv);
		textView.setOnClickListener(oClick);
	}
	
	private WebGroupView.Reload reload;
	
	public void setReload(WebGroupView.Reload reload){
		this.reload = reload;
	}
	
	OnClickListener oClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A retry tap swaps the text for the progress bar and asks the owning group to reload
			// this slot's page.
			textView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			if(reload != null){
				reload.reload();
			}
			
		}
	};
	
	
	@SuppressLint("SdCardPath")
	public void loadDataWithBaseURL(String data){
		myWebView.loadDataWithBaseURL("file:///sdcard/", data, "text/html",
				"UTF-8", null);
	}
	
	public void setData(String data){
		// Null or empty data, which the group uses to clear a slot, leaves the progress bar
		// showing.
		if(TextUtils.isEmpty(data)) return;
		progressBar.setVisibility(View.GONE);
		// The literal "error" shows the retry text and hands the script empty content.
		if(data.equals("error")){
			textView.setVisibility(View.VISIBLE);
			myWebView.loadUrl("javascript:getData('','')");
		}else{
			textView.setVisibility(View.GONE);
			myWebView.loadUrl("javascript:getData('','"+escapeJsString(data)+"')");
		}
	}
	
	public void changeImg(String id,String url){
		myWebView.loadUrl("javascript:changeImg('"+escapeJsString(id)+"','"+escapeJsString(url)+"')");
	}
	
	private static String escapeJsString(String s){
		String value = String.valueOf(s);
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if(c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<'
					|| c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029){
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for(int p = hex.length(); p < 4; p++){
					sb.append('0');
				}
				sb.append(hex);
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public void changeHead(){
		myWebView.loadUrl("javascript:changeHeadColor()");
	}

}
