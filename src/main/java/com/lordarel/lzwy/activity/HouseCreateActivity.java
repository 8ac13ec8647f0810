/*
 * Sets up the new house inspection screen's title bar: its title text, a hidden right button and a
 * left button that closes the screen.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordarel.managerlz.R;

/**
 * The new house inspection screen; its caller passes nothing and reads nothing back.
 */
public class HouseCreateActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_new);
		((TextView) findViewById(R.id.center)).setText("新建验房");
		// INVISIBLE hides the right button and stops it taking taps, while it keeps its space in
		// the layout.
		findViewById(R.id.right).setVisibility(View.INVISIBLE);
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HouseCreateActivity.this.finish();
			}
		});
	}
}
