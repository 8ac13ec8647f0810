/*
 * Fills the notice preview from the extras of the Intent that starts it, under a title bar whose
 * left button closes the screen. The picture comes straight from a Bitmap extra when there is one;
 * otherwise ImageLoader fetches it from the url extra.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordarel.lzwy.utils.ImageLoader;
import com.lordarel.managerlz.R;

/**
 * The preview of a notice being written: the "title", "date" and "content" extras, and the picked
 * picture ("img" Bitmap extra) or else the type's picture ("url").
 */
public class NoticeDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		((TextView) findViewById(R.id.center)).setText("预览");
		findViewById(R.id.right).setVisibility(View.INVISIBLE);
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.date)).setText(getIntent().getStringExtra("date"));
		((TextView) findViewById(R.id.content)).setText(getIntent().getStringExtra("content"));
		ImageView img = (ImageView) findViewById(R.id.img);
		// The Intent must carry extras, because getExtras() is null when it has none.
		Object picked = getIntent().getExtras().get("img");
		// instanceof is false for null, so a missing or non-Bitmap "img" extra falls through to
		// the url branch.
		if (picked instanceof Bitmap) {
			img.setImageBitmap((Bitmap) picked);
		} else {
			// Type 2 shows the picture placeholder rather than the head icon while loading; a null
			// or empty url leaves the placeholder shown and starts no download.
			new ImageLoader(this).DisplayImage(getIntent().getStringExtra("url"), img, 2);
		}
	}
}
