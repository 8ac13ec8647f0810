/*
 * Inspection list screen with four tabs, each paired with an underline view. Tapping a tab makes
 * its own underline visible and the other three invisible, so exactly one tab is marked after any
 * tab click. The left header button closes the screen, and the right one, which gets a notice
 * icon, opens HouseCreateActivity. The activity is the single click listener for all six views and
 * tells them apart by id.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordarel.managerlz.R;

public class HouseListActivity extends Activity implements View.OnClickListener {
	/**
	 * Kept so onCreate can set its icon and listener; onClick matches the same view as R.id.right.
	 */
	private View mRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_list);
		((TextView) findViewById(R.id.center)).setText("验房");
		findViewById(R.id.tab0).setOnClickListener(this);
		findViewById(R.id.tab1).setOnClickListener(this);
		findViewById(R.id.tab2).setOnClickListener(this);
		findViewById(R.id.tab3).setOnClickListener(this);
		findViewById(R.id.left).setOnClickListener(this);
		mRight = findViewById(R.id.right);
		((Button) mRight).setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_notice_new, 0, 0, 0);
		mRight.setOnClickListener(this);
	}

	/**
	 * Hidden underlines use INVISIBLE rather than GONE, so they keep their space and the tab row
	 * does not shift. The four underline views are looked up again on every click rather than
	 * cached.
	 */
	@Override
	public void onClick(View v) {
		View line0 = findViewById(R.id.line0);
		View line1 = findViewById(R.id.line1);
		View line2 = findViewById(R.id.line2);
		View line3 = findViewById(R.id.line3);
		switch (v.getId()) {
		case R.id.tab0:
			line0.setVisibility(View.VISIBLE);
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.INVISIBLE);
			line3.setVisibility(View.INVISIBLE);
			break;
		case R.id.tab1:
			line0.setVisibility(View.INVISIBLE);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
			line3.setVisibility(View.INVISIBLE);
			break;
		case R.id.tab2:
			line0.setVisibility(View.INVISIBLE);
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.INVISIBLE);
			break;
		case R.id.tab3:
			line0.setVisibility(View.INVISIBLE);
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.INVISIBLE);
			line3.setVisibility(View.VISIBLE);
			break;
		case R.id.left:
			finish();
			break;
		case R.id.right:
			startActivity(new Intent(HouseListActivity.this,HouseCreateActivity.class));
			break;
		default:
			break;
		}
	}
}
