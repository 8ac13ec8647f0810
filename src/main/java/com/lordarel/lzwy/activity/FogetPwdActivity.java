/*
 * Lets the user set a new password after a phone verification step. It checks the two entered
 * passwords, then on a background thread sends three URL-encoded values to the server through
 * MyHttpClient.login: the "tel" and "code" extras from the launching intent, and the first
 * password field. The worker reports back through myHandler with a bundle holding toast text under
 * "data" and an outcome under "key". The handler hides the wait dialog, shows the toast, and
 * closes the screen when key is 3. dialogwait(1) must run before dialogwait(0), because only the
 * show path creates mWaitDialog.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordarel.lzwy.data.UserLogin;
import com.lordarel.lzwy.utils.MyHttpClient;
import com.lordarel.lzwy.utils.MyToast;
import com.lordarel.managerlz.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FogetPwdActivity extends Activity implements View.OnClickListener {
	/**
	 * Runs on the thread that created the activity, so it can update the UI for results posted
	 * from the worker thread; key 3 means success and key 1 means failure.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int key = bundle.getInt("key");
			dialogwait(0);
			MyToast.showToast(FogetPwdActivity.this, bundle.getString("data"));
			switch (key) {
			case 3:
				finish();
				break;
			default:
				break;
			}
		}
	};
	private AlertDialog mWaitDialog = null;

	/**
	 * Reuses the set-password layout, sets a new title, turns the right header button into the
	 * confirm action and hides the "top" view.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		((TextView) findViewById(R.id.center)).setText("确认新密码");
		((Button) findViewById(R.id.right)).setText("确认");
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		findViewById(R.id.top).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			this.finish();
			break;
		case R.id.right:
			setpwd();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks run in order: either field empty, then either shorter than 6 characters, then a
	 * mismatch. The first failing check shows its toast and returns before any server call; for
	 * example, "abc123" and "abc124" pass the first two checks and stop at the mismatch.
	 */
	private void setpwd() {
		final String pwd0 = ((EditText) findViewById(R.id.pwd0)).getText()
				.toString();
		String pwd1 = ((EditText) findViewById(R.id.pwd1)).getText().toString();
		if (TextUtils.isEmpty(pwd0) || TextUtils.isEmpty(pwd1)) {
			MyToast.showToast(this, "新密码不能为空！");
			return;
		} else if (pwd0.length() < 6 || pwd1.length() < 6) {
			MyToast.showToast(this, "新密码不能少于6位！");
			return;
		} else if (!pwd1.equals(pwd0)) {
			MyToast.showToast(this, "两次输入不一致！");
			return;

		}

		// Needs the launching intent to carry extras, because getExtras() is dereferenced
		// directly.
		final String tel = this.getIntent().getExtras().getString("tel");
		final String code = this.getIntent().getExtras().getString("code");

		dialogwait(1);
		new Thread() {
			public void run() {
				MyHttpClient httpClient = new MyHttpClient();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				String urlNext;

				urlNext = "usermgt.do?act=fogetpwd_new&clienttype=android&mobile="
						+ encodeParam(tel) + "&captcha=" + encodeParam(code)
						+ "&password=" + encodeParam(pwd0);
				// A server state of "1" counts as success; any other state produces the failure
				// toast with key 1.
				UserLogin status = httpClient.login(urlNext, 1);
				if (status.getState().equals("1")) {
					bundle.putString("data", "修改成功！");
					bundle.putInt("key", 3);
				} else {
					bundle.putString("data", "修改失败！");
					bundle.putInt("key", 1);
				}
				msg.setData(bundle);
				myHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * UTF-8 encodes one query value; String.valueOf turns a null into the text "null". UTF-8
	 * support is required on every Java platform, so the catch is not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Action 1 builds, shows and stores a new wait dialog; action 0 dismisses the stored one; any
	 * other value does nothing.
	 */
	public void dialogwait(int action) {
		if (action == 1) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_wait,
					null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			mWaitDialog = builder.create();
			mWaitDialog.show();
		} else if (action == 0) {
			mWaitDialog.dismiss();
		}
	}
}
