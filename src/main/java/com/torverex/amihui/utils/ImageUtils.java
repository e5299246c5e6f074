/*
 * Decodes pictures from a content Uri at a reduced size in two passes, names crop output files by
 * the current time in app-specific storage, and writes bitmaps out as JPEG.
 */
package com.torverex.amihui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding and saving pictures.
 */
public class ImageUtils {

	/**
	 * Decodes the picture at uri, sampled down by powers of two while it stays at least
	 * reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into options and allocates no pixels, so
			// the stream is reopened for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Example: a 4000x3000 picture with a 1000x700 request: halving to 2000x1500 and then
			// to 1000x750 both still fit, 500x375 does not, so sample ends at 4.
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 以当前时间命名的图片路径 */
	public static String getImgPathForCurrentTime(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, and the internal
		// files dir is used instead.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return new File(dir, "crop_" + TimeUtil.getTimeWithNoSymbol(System.currentTimeMillis()) + ".jpg")
				.getAbsolutePath();
	}

	public static void saveImageToSD(String path, Bitmap bitmap, int quality) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
