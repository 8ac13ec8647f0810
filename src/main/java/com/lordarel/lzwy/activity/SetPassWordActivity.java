/*
 * Lets a user change their password. The entered old password must match the value stored in
 * preferences under "pwd". The two new-password fields are then validated, and the new password is
 * sent to the server on a background thread. The worker puts its result text in a Message under
 * "msgdata", and myHandler shows it as a toast. On success the "pwd" preference is replaced, so
 * the next change compares against the new password.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordarel.lzwy.utils.MyHttpClient;
import com.lordarel.lzwy.utils.MyToast;
import com.lordarel.lzwy.utils.MyWay;
import com.lordarel.lzwy.utils.PreferencesUtils;
import com.lordarel.managerlz.R;

import java.net.URLEncoder;

public class SetPassWordActivity extends Activity implements View.OnClickListener {

	/**
	 * etpwd is the old password, etpwd0 the new one and etpwd1 its confirmation.
	 */
	private EditText etpwd, etpwd0, etpwd1;
	/**
	 * Read once in onCreate; pwd must hold MyWay.hashPwd of the old password and userid for the
	 * old-password check to pass.
	 */
	private String pwd, userid;
	/**
	 * Created together with the activity, so toasts sent from the worker thread are shown on the
	 * activity's thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String datamsg = msg.getData().getString("msgdata");
			MyToast.showToast(SetPassWordActivity.this, datamsg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		((TextView) findViewById(R.id.center)).setText("修改密码");
		((Button) findViewById(R.id.right)).setText("保存");
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		etpwd = (EditText) findViewById(R.id.pwd);
		etpwd0 = (EditText) findViewById(R.id.pwd0);
		etpwd1 = (EditText) findViewById(R.id.pwd1);
		pwd = PreferencesUtils.getString(this, "pwd");
		userid = PreferencesUtils.getString(SetPassWordActivity.this, "userid");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;

		case R.id.right:
			setpassword();
			break;
		}
	}

	/**
	 * Checks stop at the first failure: old password, both new fields non-empty, each at least 6
	 * characters, confirmation equal, new differing from old. For example, "abc12" typed twice
	 * stops at the length check.
	 */
	private void setpassword() {
		String newPwd = etpwd0.getText().toString();
		String pwd1 = etpwd1.getText().toString();
		if (!MyWay.hashPwd(etpwd.getText().toString(), userid).equals(pwd)) {
			MyToast.showToast(SetPassWordActivity.this, "旧密码错误");
			return;
		}
		if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(pwd1)) {
			MyToast.showToast(SetPassWordActivity.this, "新密码不能为空");
			return;
		}
		if (newPwd.length() < 6 || pwd1.length() < 6) {
			MyToast.showToast(SetPassWordActivity.this, "新密码少于6位");
			return;
		}
		if (!newPwd.equals(etpwd1.getText().toString())) {
			MyToast.showToast(SetPassWordActivity.this, "新密码不一致");
			return;
		}
		if (newPwd.equals(etpwd.getText().toString())) {
			MyToast.showToast(SetPassWordActivity.this, "新旧密码一致");
			return;
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				Bundle b = new Bundle();
				try {
					MyHttpClient client = new MyHttpClient();
					// Only the new password is URL-encoded; userid is appended as stored.
					String urlNext = "usermgt.do?act=resetpwd&userid=" + userid
							+ "&password=" + URLEncoder.encode(newPwd, "UTF-8");

					// A state of "1" from the server counts as success; any other value gives the
					// failure toast.
					if (client.login(urlNext, 1).state.equals("1")) {
						b.putString("msgdata", "修改成功！");
						// Stored in the same form that the old-password check compares against.
						PreferencesUtils.putString(SetPassWordActivity.this,
								"pwd", MyWay.hashPwd(newPwd, userid));
						finish();
					} else
						b.putString("msgdata", "修改错误！");
				} catch (Exception e) {
					e.printStackTrace();
					b.putString("msgdata", "发送错误！失败！");
				}
				msg.setData(b);
				SetPassWordActivity.this.myHandler.sendMessage(msg);
			}
		}.start();
	}

}
