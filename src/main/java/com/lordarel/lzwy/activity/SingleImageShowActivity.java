/*
 * Full-screen viewer: a TouchImageView with pinch zoom capped at four times, filled by ImageLoader
 * from the "url" extra, with the picture placeholder shown while it loads.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lordarel.lzwy.utils.ImageLoader;
import com.lordarel.lzwy.utils.TouchImageView;
import com.lordarel.managerlz.R;

/**
 * The picture at the "url" extra, full screen, to zoom and pan.
 */
public class SingleImageShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show);
		TouchImageView img = (TouchImageView) findViewById(R.id.img);
		img.setMaxZoom(4f);
		new ImageLoader(this).DisplayImage(getIntent().getStringExtra("url"), img, 2);
	}
}
