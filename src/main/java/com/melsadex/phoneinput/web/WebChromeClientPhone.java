/*
 * Handles a page's file-upload request by opening the system content picker for images and keeping
 * the page's callback until the activity returns a result.
 */
package com.melsadex.phoneinput.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 页面上传文件时选择图片，结果由MainActivity.onActivityResult交回
 */
public class WebChromeClientPhone extends WebChromeClient {

	private Activity activity;
	private ValueCallback<Uri> mUploadMessage;

	public WebChromeClientPhone(Activity activity) {
		this.activity = activity;
	}

	public ValueCallback<Uri> getmUploadMessage() {
		return mUploadMessage;
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		mUploadMessage = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 1);
	}
}
