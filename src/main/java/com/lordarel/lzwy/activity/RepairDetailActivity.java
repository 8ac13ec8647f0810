/*
 * Shows one repair report, passed in as a JSON string extra, and lets the user act on it. getInfo
 * parses the report once in onCreate and keeps it in mInfo. It then fills an image pager with up
 * to five pictures, a voice clip button, a detail block, a three-step history timeline and a
 * status badge. The "处理" button routes by status to a dispatch chooser or a text-input screen,
 * whose results come back through onActivityResult and are sent to the server on a background
 * thread. Each request posts a Bundle to myHandler, which shows a toast with the outcome and
 * closes the screen on success.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.lordarel.lzwy.utils.ImageLoader;
import com.lordarel.lzwy.utils.MyHttpClient;
import com.lordarel.lzwy.utils.MyToast;
import com.lordarel.lzwy.utils.PreferencesUtils;
import com.lordarel.managerlz.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title bar, the voice button and the chooser dialog buttons,
 * and as the completion listener for the voice player.
 */
public class RepairDetailActivity extends Activity implements OnClickListener, OnCompletionListener {

	private ViewPager mViewPager;

	/**
	 * Filled only by getInfo, in media order; its size is the page count used by the adapter and
	 * the page label.
	 */
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	private View mVoiceGif;
	private ImageLoader imageLoader = new ImageLoader(this);

	/**
	 * Set when the status-0 chooser opens and nulled by each of its buttons, so those button cases
	 * in onClick expect it to be non-null.
	 */
	Dialog mDialog;

	/**
	 * Parsed report that every later click handler and request reads fields from.
	 */
	private JSONObject mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_detail);

		// Must run after setContentView, because getInfo looks up and changes views in the
		// inflated layout.
		getInfo();
		((TextView) findViewById(R.id.center)).setText("报修详情");
		((TextView) findViewById(R.id.right)).setText("处理");

		mVoiceGif = findViewById(R.id.voice_p_a);

		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);

		findViewById(R.id.voice_layout).setOnClickListener(this);
	}

	private void getInfo() {
		try {
			mInfo = new JSONObject(getIntent().getStringExtra("info"));
			// A missing or non-array "media" key throws into the catch below, which leaves the
			// pager empty and carries on with the rest of the report.
			JSONArray medias = mInfo.getJSONArray("media");
			int count = 0;
			int size = medias.length();
			for (int i = 0; i < size; i++) {
				JSONObject media = medias.getJSONObject(i);
				// Type "2" marks the voice clip, whose URL is stored as the layout tag for
				// startPlay; if several entries have this type, the last one wins.
				if (media.optString("media_type").equals("2")) {
					findViewById(R.id.voice_layout).setTag(media.optString("media_url"));
					findViewById(R.id.voice_layout).setVisibility(View.VISIBLE);
				} else {
					// At most five images are kept. Later images are skipped, and a voice entry
					// listed after them is still read.
					if (count >= 5) {
						continue;
					}
					// With seven image entries, for example, pages are built for the first five
					// and the remaining two are skipped.
					ImageView iv = new ImageView(this);
					iv.setBackgroundColor(Color.LTGRAY);
					iv.setTag(media.optString("media_url"));
					iv.setScaleType(ScaleType.CENTER_CROP);
					iv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tag holds the media URL set on this view above.
							showImage((String) v.getTag());
						}
					});
					mImageViews.add(iv);
					imageLoader.DisplayImage(media.optString("media_url"), iv, 2);
					count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mViewPager = (ViewPager) findViewById(R.id.vp);
		// The label starts at "1 / n", for example "1 / 3" for three images, and
		// MyPageChangeListener updates it on each swipe.
		if (mImageViews.size() > 0) {
			findViewById(R.id.img_layout).setVisibility(View.VISIBLE);
			mViewPager.setAdapter(new MyAdapter());
			mViewPager.setOnPageChangeListener(new MyPageChangeListener());
			((TextView) findViewById(R.id.number)).setText("1 / " + mImageViews.size());
		} else {
			findViewById(R.id.img_layout).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.content)).setText(mInfo.optString("remark"));

		// The lines are built as HTML so Html.fromHtml can colour labels grey and values dark,
		// with &nbsp; runs padding the labels to line up.
		String detail = "<font color=\"#808080\">地&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;址:&nbsp;&nbsp;&nbsp;&nbsp;</font><font color=\"#404040\">" + mInfo.optString("building_name")
				+ "</font><br />";
		detail += "<font color=\"#808080\">发&nbsp;&nbsp;布&nbsp;&nbsp;者:&nbsp;&nbsp;&nbsp;&nbsp;</font><font color=\"#404040\">" + mInfo.optString("cust_name") + "</font><br />";
		detail += "<font color=\"#808080\">报修时间:&nbsp;&nbsp;&nbsp;&nbsp;</font><font color=\"#404040\">" + mInfo.optString("report_time") + "</font><br />";
		detail += "<font color=\"#808080\">信息编号:&nbsp;&nbsp;&nbsp;&nbsp;</font><font color=\"#404040\">" + mInfo.optString("repair_no") + "</font>";
		((TextView) findViewById(R.id.detail)).setText(Html.fromHtml(detail));

		// These flags record which timeline steps are shown: forwarding, dispatch and submission,
		// newest first.
		boolean has1 = false;
		boolean has2 = false;
		boolean has3 = false;

		// optString returns an empty string for an absent key, so the forwarding step stays hidden
		// unless receive_username has text.
		String result = mInfo.optString("receive_username");
		if (result.length() > 0) {
			has1 = true;
			findViewById(R.id.layout0).setVisibility(View.VISIBLE);
			result = "<font color=\"#404040\">已经转交给" + mInfo.optString("receive_username") + "(" + "</font>";
			result += "<font color=\"#8ace2a\">" + mInfo.optString("receive_usertel") + "</font>";
			result += "<font color=\"#404040\">)处理" + "</font>";
			((TextView) findViewById(R.id.log0)).setText(Html.fromHtml(result));
			((TextView) findViewById(R.id.time0)).setText(mInfo.optString("deal_time"));
			findViewById(R.id.log0).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mInfo.optString("receive_usertel")));
					startActivity(intent);
				}
			});
			findViewById(R.id.result_detail).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RepairDetailActivity.this, HouseDealActivity.class);
					// Passes one combined string, e.g. name "A", tel "123" and content "done" give
					// "A(123),done".
					intent.putExtra("result", mInfo.optString("receive_username") + "(" + mInfo.optString("receive_usertel") + ")," + mInfo.optString("deal_content"));
					intent.putExtra("time", mInfo.optString("deal_time"));
					startActivity(intent);
				}
			});
		}
		if (mInfo.optString("assigned_username").length() > 0) {
			has2 = true;
			// The highest visible step gets the ic_repair_s icon, so dispatch takes it only when
			// there is no forwarding step.
			if (!has1) {
				((ImageView) findViewById(R.id.icon1)).setImageResource(R.drawable.ic_repair_s);
			}
			findViewById(R.id.layout1).setVisibility(View.VISIBLE);
			result = "<font color=\"#404040\">派单员" + mInfo.optString("assigned_username") + "(</font>";
			result += "<font color=\"#8ace2a\">" + mInfo.optString("assigned_usertel") + "</font>";
			result += "<font color=\"#404040\">)正在派单</font>";
			((TextView) findViewById(R.id.log1)).setText(Html.fromHtml(result));
			((TextView) findViewById(R.id.time1)).setText(mInfo.optString("assign_time"));
			findViewById(R.id.log1).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mInfo.optString("assigned_usertel")));
					startActivity(intent);
				}
			});
		}
		if (mInfo.optString("cust_name").length() > 0) {
			has3 = true;
			// Submission takes the icon only when it is the sole visible step.
			if (!has1 && !has2) {
				((ImageView) findViewById(R.id.icon2)).setImageResource(R.drawable.ic_repair_s);
			}
			findViewById(R.id.layout2).setVisibility(View.VISIBLE);
			result = "<font color=\"#404040\">业主" + mInfo.optString("cust_name") + "(</font>";
			result += "<font color=\"#8ace2a\">" + mInfo.optString("tel") + "</font>";
			result += "<font color=\"#404040\">)报修已提交</font>";
			((TextView) findViewById(R.id.log2)).setText(Html.fromHtml(result));
			((TextView) findViewById(R.id.time2)).setText(mInfo.optString("report_time"));
			findViewById(R.id.log2).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mInfo.optString("tel")));
					startActivity(intent);
				}
			});
		}
		// vtime1 is hidden when neither the dispatch nor the submission step is shown, and vtime2
		// when the submission step is missing.
		if (!has2 && !has3) {
			findViewById(R.id.vtime1).setVisibility(View.INVISIBLE);
		}
		if (!has3) {
			findViewById(R.id.vtime2).setVisibility(View.INVISIBLE);
		}
		TextView statusName = (TextView) findViewById(R.id.statusname);
		statusName.setText(mInfo.optString("statusname"));
		// status：0-待处理 1-处理中 3-完成 其他-退回
		if (mInfo.optInt("status") == 0) {
			statusName.setBackgroundResource(R.drawable.ic_result_wait);
		} else if (mInfo.optInt("status") == 1) {
			statusName.setBackgroundResource(R.drawable.ic_result_ing);
		} else if (mInfo.optInt("status") == 3) {
			statusName.setBackgroundResource(R.drawable.ic_result_finish);
		} else {
			statusName.setBackgroundResource(R.drawable.ic_result_back);
		}
	}

	/**
	 * Only onPageSelected does work: for page index 2 of 4 it shows "3 / 4".
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			((TextView) findViewById(R.id.number)).setText(String.valueOf(position + 1) + " / " + mImageViews.size());
		}

	}

	@Override
	public void onClick(View v) {
		// One switch serves the title bar, the voice layout and the chooser buttons; the chooser
		// ids can only be clicked while mDialog is showing.
		switch (v.getId()) {
		case R.id.right:
			// Status 0 opens a chooser that reuses the image-choose layout, with its buttons
			// relabelled. Status 1 asks for the handling text in NoticeInputActivity. Any other status cannot
			// be acted on.
			if ("0".equals(mInfo.optString("status"))) { // 0 未处理
				mDialog = new Dialog(this, R.style.Dialog_Fullscreen);
				mDialog.setContentView(R.layout.dialog_img_choose);
				((TextView) mDialog.findViewById(R.id.camera)).setText("派单");
				((TextView) mDialog.findViewById(R.id.pic)).setText("处理完成");
				mDialog.findViewById(R.id.camera).setOnClickListener(this);
				mDialog.findViewById(R.id.pic).setOnClickListener(this);
				mDialog.findViewById(R.id.cancel).setOnClickListener(this);
				mDialog.findViewById(R.id.dialog_layout).setOnClickListener(this);
				mDialog.show();
			} else if ("1".equals(mInfo.optString("status"))) { // 1 已派单
				// Request code 14 is matched in onActivityResult, which sends the entered text
				// through sendMessage.
				startActivityForResult(new Intent(this, NoticeInputActivity.class).putExtra("title", "处理结果"), 14);
			} else {
				MyToast.showToast(this, "无法处理！");
			}
			break;
		case R.id.pic: // 处理完成
			mDialog.dismiss();
			mDialog = null;
			// A null id makes sendRepair report completion by the current user with acttype 3.
			sendRepair(null);
			break;
		case R.id.cancel:
		case R.id.dialog_layout:
			mDialog.dismiss();
			mDialog = null;
			break;
		case R.id.camera: // 派单
			mDialog.dismiss();
			mDialog = null;
			// Request code 13; the returned "userid" becomes the dispatch target passed to
			// sendRepair.
			startActivityForResult(new Intent(this, RepairContactListActivity.class), 13);
			break;
		case R.id.left:
			finish();
			break;
		case R.id.voice_layout:
			startPlay(v);
			break;
		case R.id.attach1:
		case R.id.attach2:
		case R.id.attach3:
		case R.id.attach4:
		case R.id.attach5:
			showImage((String) v.getTag());
			break;
		default:
			break;
		}
	}

	/**
	 * Called from the pager image clicks with the URL stored in the view's tag.
	 */
	void showImage(String url) {
		Intent intent = new Intent(this, SingleImageShowActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Holds one of three states used by startPlay: null when nothing is loaded, playing, or
	 * paused; onCompletion and onDestroy release it and set it back to null.
	 */
	MediaPlayer mPlayer = null;

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The pages are the prebuilt ImageViews, added and removed rather than created. The view
		 * itself is returned as the key that isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImageViews.get(position));
			return mImageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * No state is saved, because the pages are rebuilt from the intent extra in onCreate.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * A tap pauses a playing clip or resumes a paused one; only when no player exists does it
	 * build one from the URL in the tapped view's tag.
	 */
	private void startPlay(View view) {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			findViewById(R.id.voice_p).setVisibility(View.VISIBLE);
			mVoiceGif.setVisibility(View.INVISIBLE);
		} else if (mPlayer != null) {
			mPlayer.start();
			findViewById(R.id.voice_p).setVisibility(View.INVISIBLE);
			mVoiceGif.setVisibility(View.VISIBLE);
		} else {
			String url = (String) view.getTag();
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setOnCompletionListener(this);
				mPlayer.reset();
				mPlayer.setDataSource(url);
				// prepare blocks until the source is ready, after which getDuration is valid;
				// milliseconds divided by 1000 truncate, so 4800 ms shows "4秒".
				mPlayer.prepare();
				mPlayer.start();
				int len = mPlayer.getDuration() / 1000;
				((TextView) findViewById(R.id.len)).setText(String.valueOf(len) + "秒");
				findViewById(R.id.voice_p).setVisibility(View.INVISIBLE);
				mVoiceGif.setVisibility(View.VISIBLE);
			} catch (IOException e) {
				// An unprepared player can't start, so the next tap builds a new one.
				mPlayer.release();
				mPlayer = null;
				MyToast.showToast(this, "播放失败");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that come back without a data intent, including most cancellations, are ignored.
		if (data != null) {
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 13: // 派单
					// The chosen user id switches sendRepair to a dispatch request.
					sendRepair(data.getStringExtra("userid"));
					break;
				case 14: // 处理
					sendMessage(data.getStringExtra("content"));
					break;
				default:
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void sendMessage(String message) {
		String encoded = "";
		try {
			// Encoding keeps spaces and Chinese text intact in the query string; for example "a b"
			// becomes "a+b".
			encoded = URLEncoder.encode(message, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String mess = encoded;
		// The network call runs off the main thread, and the outcome returns as a Message because
		// views may only be touched on the main thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				MyHttpClient mClient = new MyHttpClient();
				Message msg = new Message();

				Bundle data = new Bundle();
				String uri = "infomgt.do?act=dealreport&infoid=" + mInfo.optString("repair_no") + "&message=" + mess + "&senduserid="
						+ PreferencesUtils.getString(RepairDetailActivity.this, "userid");
				// The server state "1" means success. Key 1 makes the handler close the screen,
				// while key 3 only shows a toast.
				if (mClient.login(uri, 1).getState().equals("1")) {
					data.putInt("key", 1);
					data.putString("data", "处理成功！");
				} else {
					data.putInt("key", 3);
					data.putString("data", "处理失败！");
				}
				msg.setData(data);
				// 发送消息
				myHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	/**
	 * A non-null id dispatches the report to that user with acttype 1, and null marks it done by
	 * the current user with acttype 3. Either way the query also carries the report number and the
	 * encoded remark.
	 */
	private void sendRepair(String sendid) {
		String mess;
		if (sendid != null) {
			mess = "&acttype=1&senduserid=" + sendid;
		} else {
			mess = "&acttype=3&senduserid=" + PreferencesUtils.getString(RepairDetailActivity.this, "userid");
		}

		Thread t = new Thread() {
			@Override
			public void run() {
				MyHttpClient mClient = new MyHttpClient();
				Message msg = new Message();

				Bundle data = new Bundle();
				String message = "";
				try {
					// The remark shown in the content view is sent back as the message text.
					message = URLEncoder.encode(((TextView) findViewById(R.id.content)).getText().toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String uri = "infomgt.do?act=auditreport&infoid=" + mInfo.optString("repair_no") + "&message=" + message + "&userid="
						+ PreferencesUtils.getString(RepairDetailActivity.this, "userid") + mess;

				if (mClient.login(uri, 1).getState().equals("1")) {
					data.putInt("key", 1);
					data.putString("data", "处理成功！");
				} else {
					data.putInt("key", 3);
					data.putString("data", "处理失败！");
				}
				msg.setData(data);
				// 发送消息
				myHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	/**
	 * Created as a field on the main thread, so it is bound to the main looper and handleMessage
	 * runs where views and finish can be used.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data;
			// Only keys 1 and 3 are ever posted; any other key is ignored.
			switch (msg.getData().getInt("key")) {
			case 1:
				data = msg.getData();
				MyToast.showToast(RepairDetailActivity.this, data.getString("data"));
				finish();
				break;
			case 3:
				data = msg.getData();
				MyToast.showToast(RepairDetailActivity.this, data.getString("data"));
				break;
			}
		}
	};

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The listener is registered only on mPlayer, so the field and mp are the same player.
		// Releasing it and setting it to null makes the next tap rebuild the player and replay
		// from the start.
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
		}
		mPlayer.release();
		mPlayer = null;
		// Puts the icons back to their idle state, matching what a paused clip shows.
		mVoiceGif.setVisibility(View.INVISIBLE);
		findViewById(R.id.voice_p).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A clip still playing or paused is stopped with the screen.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
