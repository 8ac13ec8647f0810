package com.lordarel.lzwy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Small shared helpers: the storage path, scaled-down pictures and list-row times.
 */
public class MyWay {

	/** Pictures are decoded at most about this many pixels on their longer side. */
	private static final int MAX_SIDE = 800;

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** The picture at path, decoded scaled down by a power of two. */
	public static Bitmap lessenUriImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** A server time "yyyy-MM-dd HH:mm:ss" as "MM-dd HH:mm"; other text comes back as given. */
	public static String getMyTime(String time) {
		try {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
		} catch (Exception e) {
			return time;
		}
	}
}
