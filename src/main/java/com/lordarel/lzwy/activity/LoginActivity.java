/*
 * Login screen. It posts the phone number, password and push registration id to the server on a
 * background thread. On state "1" it starts SelectHomeActivity, passing the response data, phone
 * and password as extras, and finishes. Failures and errors come back through myHandler, which
 * hides the wait dialog and shows the text under "msgdata" as a toast. The screen also clears the
 * phone field, toggles password visibility, opens TelCodeActivity with the typed phone prefilled
 * for a forgotten password, and exits on a double press of Back.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lordarel.lzwy.data.UserLogin;
import com.lordarel.lzwy.utils.MyHttpClient;
import com.lordarel.lzwy.utils.MyToast;
import com.lordarel.managerlz.R;
import com.umeng.message.UmengRegistrar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText mEtTel;
	private EditText mEtPwd;
	/**
	 * A message with no "msgdata", as sent on the success path, only dismisses the dialog.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String datamsg = msg.getData().getString("msgdata");
			dialogwait(0);
			if (datamsg != null)
				MyToast.showToast(LoginActivity.this, datamsg);
		}
	};
	private AlertDialog mWaitDialog = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		findViewById(R.id.clear).setOnClickListener(this);
		findViewById(R.id.show).setOnClickListener(this);
		findViewById(R.id.forget_pwd).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		mEtPwd = (EditText) findViewById(R.id.etPwd);
		mEtTel = (EditText) findViewById(R.id.etTel);
		mEtTel.setFocusable(true);
		
		// 获取推送的设备标识
        UmengRegistrar.getRegistrationId(this);

        // Shows the soft keyboard for the phone field once, 500 ms after creation; the task
        // cancels its own Timer so the timer thread ends.
        final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEtTel
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEtTel, 0);
				timer.cancel();
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			mEtTel.setText("");
			break;
		case R.id.show:
			// Switches between masked and visible input and swaps the icon to match. Any input
			// type other than the visible-password combination, including the initial one, is
			// treated as masked and switches to visible.
			if (mEtPwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
				((ImageView) v).setImageResource(R.drawable.ic_pwd);
				mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				((ImageView) v).setImageResource(R.drawable.ic_pwd_h);
				mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}

			break;
		case R.id.forget_pwd:
			Intent intent = new Intent(this, TelCodeActivity.class);
			intent.putExtra("tel", mEtTel.getText().toString());
			this.startActivity(intent);
			break;
		case R.id.login:

			// 获取推送的设备标识
			UmengRegistrar.getRegistrationId(this);

			login_info();
			break;
		default:
			break;
		}

	}

	private void login_info() {
		final String tel = mEtTel.getText().toString();
		final String pwd = mEtPwd.getText().toString();

		// Only rejects empty fields; no length rule is applied on this screen.
		if (tel.equals("") || pwd.equals("")) {
			MyToast.showToast(this, "不能有空项！");
			return;
		}
		dialogwait(1);
		new Thread() {
			public void run() {
				UserLogin status;
				Message msg = new Message();
				Bundle bundle = new Bundle();

				try {
					MyHttpClient httpclient = new MyHttpClient();
					String deviceToken = UmengRegistrar
							.getRegistrationId(LoginActivity.this);
					// Each value is URL-encoded, so characters such as & or + in the password
					// cannot split the query.
					String urlNext = "usermgt.do?act=userlogin&mobile=" + encodeParam(tel)
							+ "&" + "password=" + encodeParam(pwd) + "&"
							+ "clienttype=android&device_token=" + encodeParam(deviceToken);
					status = httpclient.login(urlNext, 1);

					// The success branch puts no text into the bundle, so the message sent
					// afterwards only dismisses the dialog.
					if (status.state.equals("1")) {

						Intent intent = new Intent(LoginActivity.this,
								SelectHomeActivity.class);
						Bundle bundleIntent = new Bundle();
						bundleIntent.putString("data", status.data);
						bundleIntent.putString("tel", tel);
						bundleIntent.putString("pwd", pwd); 
						intent.putExtras(bundleIntent);
						LoginActivity.this.startActivity(intent);

						dialogwait(0);
						LoginActivity.this.finish();
					} else {
						bundle.putString("msgdata", "账号或密码错误");
					}
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putString("msgdata", "登陆错误！");
				}
				msg.setData(bundle);
				myHandler.sendMessage(msg);
			}
		}.start();

	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Action 1 builds, shows and stores a new wait dialog; action 0 dismisses the stored one.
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

	/**
	 * Time of the last Back press that showed the hint. It starts at 0, so the first press always
	 * shows the hint.
	 */
	private long mExitTime;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second Back within 2000 ms of the hint finishes the screen; otherwise the hint
			// shows again and the timer restarts. For example, presses at 10,000 and 11,500 ms
			// exit, while presses at 10,000 and 12,500 ms only repeat the hint. Returning true
			// consumes Back, so the default Back handling never runs.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
