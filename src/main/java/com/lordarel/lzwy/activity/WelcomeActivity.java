/*
 * Splash screen that sends the user on to the main or login screen after a fixed delay. After 2.2
 * s, message 0 swaps the GIF to its final image and schedules message 1 one second later. Message
 * 1 opens MainActivity when a non-empty userid is stored, otherwise LoginActivity, then closes the
 * splash, about 3.2 s in total.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.lordarel.lzwy.utils.PreferencesUtils;
import com.lordarel.managerlz.R;

import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

public class WelcomeActivity extends Activity {

	/**
	 * One timer runs both delayed tasks, so cancelling it in onDestroy drops any that are still
	 * pending.
	 */
	private final Timer mTimer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		toHomePage();
	}

	/**
	 * Timer tasks run on the timer's own thread, so they post to this main-thread handler for the
	 * view and navigation work.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				((GifImageView) findViewById(R.id.gif))
						.setImageResource(R.drawable.n_start_last);
				showMain();
			} else {
				String userId = PreferencesUtils.getString(
						WelcomeActivity.this, "userid");
				if (userId != null && userId.length() > 0) {
					startActivity(new Intent(WelcomeActivity.this,
							MainActivity.class));
				} else {
					startActivity(new Intent(WelcomeActivity.this,
							LoginActivity.class));
				}
				finish();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
		// Clears messages already queued so that no screen is launched after the splash is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Back during the splash ends the whole process instead of only closing the screen.
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 停留一秒钟
	void showMain() {
		TimerTask task = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(1);
			}
		};
		mTimer.schedule(task, 1000);
	}

	public void toHomePage() { // 2.2秒后显示结束图片
		TimerTask task = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		mTimer.schedule(task, 2200);
	}
}
