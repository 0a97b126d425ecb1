/*
 * Downloads an image on a background thread, saves it under the public Pictures directory, then
 * shows the outcome as a long toast on the main thread. The file name is the URL text after the
 * last slash, and an existing file with that name is overwritten.
 */
package com.melsadex.phoneinput.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 下载图片，保存到手机相册目录
 */
public class SaveImage extends AsyncTask<Void, Void, String> {

	private Context context;
	private String imgurl;

	public SaveImage(Context context, String imgurl) {
		this.context = context;
		this.imgurl = imgurl;
	}

	@Override
	protected String doInBackground(Void... params) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// For a URL with no slash, lastIndexOf gives -1, so the name starts at index 0 and is the
		// whole string. Any query string stays part of the name.
		File file = new File(dir, imgurl.substring(imgurl.lastIndexOf('/') + 1));
		try (InputStream in = new URL(imgurl).openStream();
				FileOutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return "图片已保存到：" + file.getAbsolutePath();
		} catch (Exception e) {
			return "图片保存失败!";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Toast.makeText(context, result, Toast.LENGTH_LONG).show();
	}
}
