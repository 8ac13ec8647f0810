/*
 * Shows one captured attachment and lets the user delete it. When the intent extra "type" is 0, it
 * shows a zoomable image from RepairCreateActivity.mBitmap at the "index" extra. When "type" is 1,
 * it shows a voice button that plays a fixed audio file from external storage. Confirming deletion
 * sets result code 100 and finishes, leaving the caller to act on it. mPlayer holds at most one
 * player at a time and is released in onDestroy.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordarel.lzwy.utils.MyToast;
import com.lordarel.lzwy.utils.TouchImageView;
import com.lordarel.managerlz.R;

import java.io.IOException;

public class ImageShowActivity extends Activity implements View.OnClickListener {
	private MediaPlayer mPlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show0);
		((TextView) this.findViewById(R.id.right)).setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_del, 0, 0, 0);
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		// Any other type leaves both the image and the voice button hidden, so only the header
		// shows.
		if (this.getIntent().getExtras().getInt("type") == 0) {
			TouchImageView img = (TouchImageView)findViewById(R.id.img);
			img.setVisibility(View.VISIBLE);
			// Reads a static array owned by RepairCreateActivity; the index extra must be within
			// that array's bounds.
			img.setImageBitmap(RepairCreateActivity.mBitmap[this.getIntent().getExtras().getInt("index")]);
			img.setMaxZoom(4f);
			((TextView)this.findViewById(R.id.center)).setText("图片管理");
		} else if (this.getIntent().getExtras().getInt("type") == 1) {
			ImageButton voice = (ImageButton) findViewById(R.id.voice);
			voice.setVisibility(View.VISIBLE);
			voice.setOnClickListener(this);
			((TextView)this.findViewById(R.id.center)).setText("语音管理");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voice:
			startPlay();
			break;

		case R.id.left:
			finish();
			break;

		// After showing the delete prompt, control continues into default, which only breaks.
		case R.id.right:
			showQuery();
		default:
			break;
		}
	}

	/**
	 * Marks the voice button selected while playback runs, and the completion listener clears it.
	 * Any earlier player is stopped and released first, so repeated taps restart the clip from the
	 * beginning instead of playing two copies at once.
	 */
	void startPlay() {
		this.findViewById(R.id.voice).setSelected(true);
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}

		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/audiorecord_lz.mp3");
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					ImageShowActivity.this.findViewById(R.id.voice).setSelected(false);
				}
			});
			// prepare() loads the file synchronously on the UI thread. If setDataSource or prepare
			// throws IOException, for example because the file is missing, the failure toast shows
			// and the button stays selected.
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			MyToast.showToast(this, "播放失败");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	/**
	 * The only signal sent back is result code 100 with an empty intent; cancel just closes the
	 * dialog.
	 */
	public void showQuery() {
		final Dialog mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(R.layout.dialog_tip);
		((TextView) mDialog.findViewById(R.id.msg)).setText("确定删除？");
		mDialog.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						setResult(100, intent);
						finish();
						mDialog.dismiss();
					}
				});
		mDialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
		mDialog.show();
	}
}
