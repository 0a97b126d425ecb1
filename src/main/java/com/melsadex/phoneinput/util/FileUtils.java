/*
 * Resolves a Uri to a filesystem path. File Uris return their path directly, content Uris are
 * queried for the media DATA column, and any other scheme gives null.
 */
package com.melsadex.phoneinput.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 文件工具
 */
public class FileUtils {

	// 取得Uri对应的文件路径，没有时返回null
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (null != cursor) {
				try {
					// Only the first row is read; a null or empty cursor falls through to null.
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}
}
