/*
 * Reads pictures from a content Uri or a File into bytes through one shared loop, and names a
 * camera temp file on external storage.
 */
package com.torverex.amihui.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files for pictures: the camera's temp file and reading pictures into bytes for upload.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";

	/** 拍照用的临时文件 */
	public static File getTempFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), "amihui");
		dir.mkdirs();
		// The name carries the current millisecond; the file itself is not created here.
		return new File(dir, "temp_" + System.currentTimeMillis() + ".jpg");
	}

	public static byte[] getBytes(Context context, Uri uri) {
		try {
			// Any failure, a null stream included, is logged and becomes a null result, so callers
			// must check for null.
			return readAll(context.getContentResolver().openInputStream(uri));
		} catch (Exception e) {
			Log.e(TAG, "读取图片失败 " + uri, e);
			return null;
		}
	}

	public static byte[] toByteArray(File file) {
		try {
			return readAll(new FileInputStream(file));
		} catch (Exception e) {
			Log.e(TAG, "读取文件失败 " + file, e);
			return null;
		}
	}

	/**
	 * Copies in 8 KB chunks until read returns -1; the finally block closes the stream whether
	 * reading succeeds or throws.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
