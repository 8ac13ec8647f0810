/*
 * Routes the title bar's left button and the password and logout rows through one onClick,
 * switched on the view id. At creation it reads the app's own versionName from the package manager
 * into the version line.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordarel.lzwy.utils.PreferencesUtils;
import com.lordarel.managerlz.R;

/**
 * Settings: the password change, the app's version and logout. Logout clears the saved userid,
 * so MainActivity.onRestart sends the user to LoginActivity.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		((TextView) findViewById(R.id.center)).setText("设置");
		findViewById(R.id.right).setVisibility(View.INVISIBLE);
		try {
			((TextView) findViewById(R.id.version)).setText("版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.action0).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.action0:
			startActivity(new Intent(this, SetPassWordActivity.class));
			break;
		case R.id.logout:
			// Stores an empty string rather than removing the key, so the test reads back "". Only
			// the userid changes here: the kept password digest and the community keys stay as
			// they were.
			PreferencesUtils.putString(this, "userid", "");
			// putString commits synchronously, so the cleared id is already written when this
			// screen closes and MainActivity comes back.
			finish();
			break;
		}
	}
}
