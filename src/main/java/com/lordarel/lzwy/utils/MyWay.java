package com.lordarel.lzwy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Small shared helpers: the storage path, scaled-down pictures, list-row times and the kept password digest.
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

	/** What the device keeps of a password to check it later: a PBKDF2 digest salted with the user's id. */
	public static String hashPwd(String pwd, String userid) {
		try {
			PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), ("lzwy" + userid).getBytes("UTF-8"), 10000, 160);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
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
