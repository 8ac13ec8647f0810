/*
 * Verifies a phone number by SMS code before the password-reset screen. The number field starts
 * filled from the "tel" extra of the starting intent. Both getCode and verifyCode validate the
 * input, show a wait dialog and call the server on a worker thread. Each then posts a Bundle with
 * "data" (toast text) and "key" to myHandler. myHandler always dismisses the dialog first. Key 4
 * starts a 300-second resend countdown on the code button. Key 3 opens FogetPwdActivity with the
 * verified tel and code. Key 1 only shows the toast.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lordarel.lzwy.utils.MyHttpClient;
import com.lordarel.lzwy.utils.MyToast;
import com.lordarel.managerlz.R;

import java.util.Timer;
import java.util.TimerTask;

public class TelCodeActivity extends Activity implements View.OnClickListener {
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int key = b.getInt("key");
			// Every worker path shows the wait dialog before posting, so each message closes
			// exactly the dialog that dialogwait(1) opened.
			dialogwait(0);
			MyToast.showToast(TelCodeActivity.this, b.getString("data"));
			switch (key) {
			case 3:
				Intent intent = new Intent(TelCodeActivity.this,
						FogetPwdActivity.class);
				intent.putExtra("tel", b.getString("tel"));
				intent.putExtra("code", b.getString("code"));

				startActivity(intent);
				finish();
				break;
			case 4:
				// Runs on the thread that created it, so the Timer thread updates the button only
				// through this handler.
				Handler handle = new Handler() {
					public void handleMessage(Message msg) {
						// At zero the button is restored: the counter resets to 300, the listener
						// and label come back, and the selected state is cleared.
						if (mSecond == 0) {
							mSecond = 300;
							findViewById(R.id.code).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											getCode();

										}
									});
							((Button) findViewById(R.id.code)).setText("获取验证码");
							findViewById(R.id.code).setSelected(false);
						} else {
							// While counting, the button's listener is removed so no new code can
							// be requested.
							findViewById(R.id.code)
									.setOnClickListener(null);
							((Button) findViewById(R.id.code)).setText(mSecond
									+ "秒后重发");
							findViewById(R.id.code).setSelected(true);

						}

					}
				};
				// Fires immediately, then every 1000 ms. The first tick shows 299, and after 300
				// ticks the count hits 0 and the timer cancels itself.
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						mSecond--;
						if (mSecond == 0) {
							mTimer.cancel();
						}
						handle.sendEmptyMessage(0);
					}
				}, 0, 1000);
				break;
			}
		}
	};
	private AlertDialog mWaitDialog = null;

	private Timer mTimer;
	/**
	 * Seconds left before a new code may be requested. It is written by the Timer thread and read
	 * by the countdown handler.
	 */
	private int mSecond;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tel_code);
		mSecond = 300;

		((Button) findViewById(R.id.right)).setText("下一步");
		((TextView) findViewById(R.id.center)).setText("验证手机号码");
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.code).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		((EditText) findViewById(R.id.etTel)).setText(getIntent()
				.getExtras().getString("tel"));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no ticks are posted after the activity is gone.
		if (mTimer != null)
			mTimer.cancel();
	}

	/**
	 * The whole string must be 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
	 * "13812345678" passes; "12812345678" and empty or null input fail.
	 */
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][34578]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	private void getCode() {
		final String tel = ((EditText) findViewById(R.id.etTel)).getText()
				.toString();
		if (!isMobileNO(tel)) {
			Toast.makeText(TelCodeActivity.this, "请输入有效的手机号码",
					Toast.LENGTH_LONG).show();
			return;
		} else {
			dialogwait(1);
			new Thread() {
				public void run() {
					MyHttpClient client = new MyHttpClient();
					Message msg = new Message();
					Bundle b = new Bundle();

					// type=2 is sent with every code request from this screen.
					String urlNext = "usermgt.do?act=getCaptcha&mobile=" + tel
							+ "&type=2";

					if (client.login(urlNext, 1).getState().equals("1")) {
						b.putString("data", "短信已发送！");
						b.putInt("key", 4);
					} else {
						b.putString("data", "短信发送失败！");
						b.putInt("key", 1);
					}
					msg.setData(b);
					myHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	private void verifyCode() {
		final String tel = ((EditText) findViewById(R.id.etTel)).getText()
				.toString();
		final String code = ((EditText) findViewById(R.id.etCode)).getText()
				.toString();
		if (!isMobileNO(tel)) {
			Toast.makeText(TelCodeActivity.this, "请输入有效的手机号码",
					Toast.LENGTH_LONG).show();
		} else if (code.length() == 0) {
			Toast.makeText(TelCodeActivity.this, "请输入手机验证码",
					Toast.LENGTH_LONG).show();
		} else {
			dialogwait(1);
			new Thread() {
				public void run() {
					MyHttpClient client = new MyHttpClient();
					Message msg = new Message();
					Bundle b = new Bundle();
					String urlNext = "usermgt.do?act=isCaptcha&mobile=" + tel
							+ "&captcha=" + code;

					if (client.login(urlNext, 1).getState().equals("1")) {
						b.putString("data", "验证成功！");
						b.putString("tel", tel);
						b.putString("code", code);
						b.putInt("key", 3);
					} else {
						b.putString("data", "验证失败！");
						b.putInt("key", 1);
					}
					msg.setData(b);
					myHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * An argument of 1 builds and shows a new dialog. An argument of 0 dismisses the one from the
	 * latest call with 1, so it relies on such a call having been made. Other values do nothing.
	 */
	public void dialogwait(int a) {
		if (a == 1) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_wait, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			mWaitDialog = builder.create();
			mWaitDialog.show();
		} else if (a == 0) {
			mWaitDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.code:
			getCode();
			break;
		case R.id.right:
			verifyCode();
			break;
		}
	}
}
