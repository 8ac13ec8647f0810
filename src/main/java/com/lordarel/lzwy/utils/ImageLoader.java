package com.lordarel.lzwy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lordarel.managerlz.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture from a URL: the type's placeholder at once (1 a person's head, 2 a picture),
 * then the picture, loaded off the main thread and kept in memory, if the view still shows that
 * placeholder for that url.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> sCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	private final Map<ImageView, String> mWanted = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView, int type) {
		mWanted.put(imageView, url == null ? "" : url);
		Bitmap cached = url == null ? null : sCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(type == 1 ? R.drawable.ic_user_icon : R.drawable.default_design);
		final Drawable placeholder = imageView.getDrawable();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				sCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// a picture set on the view meanwhile, or another url asked for, wins
						if (url.equals(mWanted.get(imageView)) && imageView.getDrawable() == placeholder) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
