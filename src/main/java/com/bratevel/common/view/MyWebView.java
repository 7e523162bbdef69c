/*
 * Turns on JavaScript in the constructor so the page's script functions can be called.
 */
package com.bratevel.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The article page; WebLayout fills it through the template's JavaScript functions.
 */
public class MyWebView extends WebView {
	@SuppressLint("SetJavaScriptEnabled")
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}
}
