/*
 * Keeps every navigation inside the same WebView. After each page finishes loading, it calls the
 * page's setPhoneIMEI JavaScript function with the value given to setPhoneIMEI.
 */
package com.melsadex.phoneinput.web;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面在本WebView中打开，加载完后把手机IMEI交给页面
 */
public class WebViewClientPhone extends WebViewClient {

	private WebView webView;
	private String phoneIMEI;

	public WebViewClientPhone(WebView webView, Activity activity) {
		this.webView = webView;
	}

	public void setPhoneIMEI(String phoneIMEI) {
		this.phoneIMEI = phoneIMEI;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading through the held WebView and returning true tells the system the navigation is
		// handled here.
		webView.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// If setPhoneIMEI was never called, the text null is passed, because string concatenation
		// turns a null String into "null".
		webView.loadUrl("javascript:setPhoneIMEI('" + phoneIMEI + "')");
	}
}
