/*
 * Shows a processing-detail screen: the two text views show the "result" and "time" string extras
 * from the launching intent, and the left header button closes it.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordarel.managerlz.R;

public class HouseDealActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_deal);
		((TextView) findViewById(R.id.center)).setText("处理详情");
		((TextView) findViewById(R.id.tab0)).setText(this.getIntent()
				.getStringExtra("result"));
		((TextView) findViewById(R.id.tab1)).setText(this.getIntent()
				.getStringExtra("time"));
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HouseDealActivity.this.finish();
			}
		});
	}
}
