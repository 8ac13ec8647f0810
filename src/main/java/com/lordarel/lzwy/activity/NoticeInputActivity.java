/*
 * Edits one text value for the notice screen and returns it. The caller's "title" extra sets the
 * header and the length limit: 14 for 标题, 300 for 内容, 60 for anything else. The counter shows how
 * many characters remain. Save returns the text as "content" with RESULT_OK, and back finishes
 * with no result.
 */
package com.lordarel.lzwy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lordarel.managerlz.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SdCardPath")
public class NoticeInputActivity extends Activity implements View.OnClickListener {
	private EditText mContent;
	private TextView mNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_input);
		((TextView) findViewById(R.id.center)).setText(getIntent()
				.getStringExtra("title"));
		((TextView) findViewById(R.id.right)).setText("保存");
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		mNumber = (TextView) findViewById(R.id.number);
		// The tip view is hidden only for the title.
		if (getIntent().getStringExtra("title").equals("标题")) {
			mNumber.setText("14字");
			findViewById(R.id.tip).setVisibility(View.GONE);
		} else if (getIntent().getStringExtra("title").equals("内容")) {
			mNumber.setText("300字");
		} else {
			mNumber.setText("60字");
		}
		mContent = (EditText) findViewById(R.id.content);
		// Opens the soft keyboard once, 500 ms after onCreate, then cancels the timer.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mContent
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mContent, 0);
				timer.cancel();
			}
		}, 500);
		mContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text past the limit is cut to the limit and the cursor moved to the end. Typing
				// a 15th character in the title leaves 14 and shows "0字". The setText call runs
				// this watcher again with len equal to the limit.
				int len = s.length();
				if (getIntent().getStringExtra("title").equals("标题")) {
					if (len > 14) {
						mContent.setText(s.toString().substring(0, 14));
						mNumber.setText("0字");
						mContent.setSelection(14);
					} else {
						mNumber.setText(14 - len + "字");
					}
				} else if (getIntent().getStringExtra("title").equals("内容")) {
					if (len > 300) {
						mContent.setText(s.toString().substring(0, 300));
						mNumber.setText("0字");
						mContent.setSelection(300);
					} else {
						mNumber.setText(300 - len + "字");
					}
				} else {
					if (len > 60) {
						mContent.setText(s.toString().substring(0, 60));
						mNumber.setText("0字");
						mContent.setSelection(60);
					} else {
						mNumber.setText(60 - len + "字");
					}
				}
			}
		});
		// Set after the watcher, so the counter and the limit apply to the given text too.
		mContent.setText(getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// The edited text goes back under "content", which NoticeCreateActivity reads in
			// onActivityResult.
			Intent data = new Intent();
			data.putExtra("content", mContent.getText().toString());
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
