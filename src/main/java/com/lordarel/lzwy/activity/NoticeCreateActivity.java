/*
 * Lets the user compose a notice (title, content, start and end dates, optional SMS text,
 * recipients and an optional picture) and posts it to the server. Title, content, SMS text and
 * recipients are edited in other activities started with request codes 10 to 13. Their results
 * come back through onActivityResult, which stores each in a field and shows it as a two-coloured
 * HTML label. Pictures come back on codes 3 (gallery) and 4 (camera), are held in the static
 * mBitmap and written as a JPEG file. The send button checks the fields, builds an encoded query
 * and uploads on a worker thread. myHandler then hides the wait dialog, shows a toast and closes
 * the screen on success.
 */
package com.lordarel.lzwy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordarel.lzwy.data.NoticeReceiver;
import com.lordarel.lzwy.data.UserLogin;
import com.lordarel.lzwy.utils.ImageLoader;
import com.lordarel.lzwy.utils.MyToast;
import com.lordarel.lzwy.utils.MyWay;
import com.lordarel.lzwy.utils.PreferencesUtils;
import com.lordarel.lzwy.utils.SendHttpPost;
import com.lordarel.managerlz.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeCreateActivity extends Activity implements View.OnClickListener {
	/**
	 * The JPEG written in onActivityResult and uploaded as "filename0"; it stays null until a
	 * picture has been picked in this instance.
	 */
	private File mPhotoFile;
	private View mAct0, mAct1, mAct2, mAct3, mAct4, mAct5, mAct6, mRight, mLine;
	private boolean smsSend;// 是否要发短信
	/**
	 * onCreate sets all of these to "" except mNoticeType and mNoticeImg, so senddata's length
	 * checks have a value before any edit.
	 */
	private String mStartDate, mEndDate, mNoticeType, mSelectNo, mSelectType,
			mNoticeTitle, mNoticeContent, mNoticeImg, mSmsContent;
	private ImageLoader mImageLoader;
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		// Runs on the main thread. Key 1 (success) closes the screen; key 3 only shows the toast,
		// so the form stays filled for another try.
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int key = b.getInt("key");
			// Closes the dialog that senddata opened with dialogwait(1) before starting the upload
			// thread.
			dialogwait(0);
			MyToast.showToast(NoticeCreateActivity.this, b.getString("data"));
			switch (key) {
			case 1:
				NoticeCreateActivity.this.finish();
				break;
			}
		};
	};
	/**
	 * Static, so it outlives an instance; onCreate resets it so an earlier screen's picture is not
	 * reused.
	 */
	public static Bitmap mBitmap;
	private Intent mIntent;
	private Dialog mDialog;
	private ImageView mImgview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_create);
		mSelectType = "";
		mSelectNo = "";
		mEndDate = "";
		mStartDate = "";
		mImageLoader = new ImageLoader(this);
		mNoticeTitle = "";
		mSmsContent = "";
		mNoticeContent = "";
		mBitmap = null;
		// mNoticeType is sent as subtypeid; mNoticeImg is the image URL shown at start and handed
		// to the preview.
		mNoticeType = getIntent().getStringExtra("type");
		mNoticeImg = getIntent().getStringExtra("img");
		mImgview = (ImageView) findViewById(R.id.img);
		mRight = findViewById(R.id.right);
		mAct0 = findViewById(R.id.action0);
		mAct1 = findViewById(R.id.action1);
		mAct2 = findViewById(R.id.action2);
		mAct3 = findViewById(R.id.action3);
		mAct4 = findViewById(R.id.action4);
		mAct5 = findViewById(R.id.action5);
		mAct6 = findViewById(R.id.action6);
		mLine = findViewById(R.id.line);
		((TextView) findViewById(R.id.center)).setText(getIntent()
				.getStringExtra("name"));
		((TextView) mRight).setText("发送");
		mImageLoader.DisplayImage(mNoticeImg, mImgview, 2);
		findViewById(R.id.left).setOnClickListener(this);
		mRight.setOnClickListener(this);
		mAct0.setOnClickListener(this);
		mAct1.setOnClickListener(this);
		mAct2.setOnClickListener(this);
		mAct3.setOnClickListener(this);
		mAct4.setOnClickListener(this);
		mAct5.setOnClickListener(this);
		mAct6.setOnClickListener(this);
		findViewById(R.id.photo).setOnClickListener(this);
		findViewById(R.id.bottom).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageLoader = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Preview of the current values: "img" carries the picked Bitmap, or an empty string when
		// none was picked.
		case R.id.bottom:
			mIntent = new Intent(this, NoticeDetailActivity.class);
			mIntent.putExtra("title", mNoticeTitle);
			mIntent.putExtra("date", mStartDate);
			mIntent.putExtra("content", mNoticeContent);
			mIntent.putExtra("url", mNoticeImg);
			if (mBitmap != null) {
				mIntent.putExtra("img", mBitmap);
			} else {
				mIntent.putExtra("img", "");
			}
			startActivity(mIntent);
			break;
		case R.id.action0:
			// action0, action1 and action5 all open the same input screen. "title" picks its label
			// and length limit, "content" prefills it, and the request code routes the result
			// back.
			mIntent = new Intent(this, NoticeInputActivity.class);
			mIntent.putExtra("title", "标题");
			mIntent.putExtra("content", mNoticeTitle);
			startActivityForResult(mIntent, 10);
			break;
		case R.id.action1:
			mIntent = new Intent(this, NoticeInputActivity.class);
			mIntent.putExtra("title", "内容");
			mIntent.putExtra("content", mNoticeContent);
			startActivityForResult(mIntent, 11);
			break;
		case R.id.action2:
			final Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR); // 获取当前年份
			int mMonth = c.get(Calendar.MONTH);// 获取当前月份
			int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, so 1 is added, and month and day are padded to
					// two digits; monthOfYear 2 and dayOfMonth 5 give "-03-05".
					StringBuffer buffer = new StringBuffer();
					buffer.append(year);
					buffer.append("-");
					if (monthOfYear + 1 < 10) {
						buffer.append(0);
					}
					buffer.append(monthOfYear + 1);
					buffer.append("-");
					if (dayOfMonth < 10) {
						buffer.append(0);
					}
					buffer.append(dayOfMonth);
					// Sent as publishtime.
					mStartDate = buffer.toString();
					String html = "<font color=\"#9FA1A0\">生效日期&nbsp;&nbsp;</font><font color=\"#404040\">"
							+ mStartDate + "</font>";
					((TextView) mAct2).setText(Html.fromHtml(html));
				}
			}, mYear, mMonth, mDay).show();
			break;
		case R.id.action3:
			// Same picker as action2, but the value goes to mEndDate, which is sent as losetime.
			final Calendar c0 = Calendar.getInstance();
			int mYear0 = c0.get(Calendar.YEAR); // 获取当前年份
			int mMonth0 = c0.get(Calendar.MONTH);// 获取当前月份
			int mDay0 = c0.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					StringBuffer buffer = new StringBuffer();
					buffer.append(year);
					buffer.append("-");
					if (monthOfYear + 1 < 10) {
						buffer.append(0);
					}
					buffer.append(monthOfYear + 1);
					buffer.append("-");
					if (dayOfMonth < 10) {
						buffer.append(0);
					}
					buffer.append(dayOfMonth);
					mEndDate = buffer.toString();
					String html = "<font color=\"#9FA1A0\">结束日期&nbsp;&nbsp;</font><font color=\"#404040\">"
							+ mEndDate + "</font>";
					((TextView) mAct3).setText(Html.fromHtml(html));
				}
			}, mYear0, mMonth0, mDay0).show();
			break;
		case R.id.action4:
			// The SMS row (action5) and its divider show only while SMS is on; senddata then also
			// requires SMS text.
			smsSend = !smsSend;
			if (smsSend) {
				((TextView) mAct4).setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_sms_s, 0);
				mAct5.setVisibility(View.VISIBLE);
				mLine.setVisibility(View.VISIBLE);
			} else {
				((TextView) mAct4).setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_sms, 0);
				mAct5.setVisibility(View.GONE);
				mLine.setVisibility(View.GONE);
			}
			break;
		case R.id.action5:
			mIntent = new Intent(this, NoticeInputActivity.class);
			mIntent.putExtra("title", "短信内容");
			mIntent.putExtra("content", mSmsContent);
			startActivityForResult(mIntent, 12);
			break;
		case R.id.photo:
			// The chooser's four views send their clicks back to this onClick under the ids
			// camera, pic, cancel and dialog_layout.
			mDialog = new Dialog(this, R.style.Dialog_Fullscreen);
			mDialog.setContentView(R.layout.dialog_img_choose);
			mDialog.findViewById(R.id.camera).setOnClickListener(this);
			mDialog.findViewById(R.id.pic).setOnClickListener(this);
			mDialog.findViewById(R.id.cancel).setOnClickListener(this);
			mDialog.findViewById(R.id.dialog_layout).setOnClickListener(this);
			mDialog.show();
			break;
		case R.id.action6:
			mIntent = new Intent(this, NoticeReceiverActivity.class);
			startActivityForResult(mIntent, 13);
			break;
		// Tapping the dialog's background acts like cancel.
		case R.id.dialog_layout:
		case R.id.cancel:
			mDialog.dismiss();
			mDialog = null;
			break;
		case R.id.camera:
			mDialog.dismiss();
			mDialog = null;
			// The camera opens only when external storage is mounted; otherwise the tap closes the
			// dialog and does nothing more.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 4);
			}
			break;
		case R.id.pic:
			mDialog.dismiss();
			mDialog = null;
			// Gallery pick; the result returns on request code 3.
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType("image/*");
			startActivityForResult(getAlbum, 3);
			break;

		case R.id.left:
			finish();
			break;
		case R.id.right:
			senddata();
			break;
		}
	}

	private void senddata() {
		// The checks run in a fixed order, so only the first empty field gets a toast and nothing
		// is sent.
		if (mNoticeTitle.length() == 0) {
			MyToast.showToast(NoticeCreateActivity.this, "请输入标题");
		} else if (mNoticeContent.length() == 0) {
			MyToast.showToast(NoticeCreateActivity.this, "请输入内容");
		} else if (mStartDate.length() == 0) {
			MyToast.showToast(NoticeCreateActivity.this, "请输入生效日期");
		} else if (mEndDate.length() == 0) {
			MyToast.showToast(NoticeCreateActivity.this, "请输入结束日期");
		} else if ("".equals(mSelectNo)) {
			MyToast.showToast(NoticeCreateActivity.this, "请选择发送范围");
		} else {
			// issendsms "1" means no SMS. When SMS is on it becomes "0" with an extra parameter
			// appended, so text "hi" gives issendsms=0&smsmessage=hi.
			String issendsms = "1", title = mNoticeTitle, content = mNoticeContent,
					sms = mSmsContent, selectNo = mSelectNo;
			if (smsSend && "".equals(mSmsContent)) {
				MyToast.showToast(NoticeCreateActivity.this, "请输入短信内容");
				return;
			}
			// If encoding fails, each variable keeps the raw value it was initialised with.
			try {
				title = URLEncoder.encode(mNoticeTitle, "utf-8");
				content = URLEncoder.encode(mNoticeContent, "utf-8");
				sms = URLEncoder.encode(mSmsContent, "utf-8");
				selectNo = URLEncoder.encode(mSelectNo, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (smsSend) {
				issendsms = "0&smsmessage=" + sms;
			}

			// The typed values go into the query string URL-encoded, SMS on or off. typeid is
			// fixed. buildingno and buildingtype are the "@"-joined lists built in case 13.
			final String urlNext = "infomgt.do?act=addnotice&commid="
					+ PreferencesUtils.getString(NoticeCreateActivity.this,
							"commid")
					+ "&userid="
					+ PreferencesUtils.getString(NoticeCreateActivity.this,
							"userid")
					+ "&typeid=10000004&subtypeid="
					+ mNoticeType
					+ "&title="
					+ title
					+ "&message="
					+ content
					+ "&publishtime="
					+ mStartDate
					+ "&losetime="
					+ mEndDate
					+ "&issendsms="
					+ issendsms
					+ "&buildingno="
					+ selectNo
					+ "&buildingtype=" + mSelectType;

			// Shown before the thread starts; myHandler dismisses it when the result arrives.
			dialogwait(1);
			new Thread() {
				public void run() {
					// The upload runs off the main thread and never touches views. It reports only
					// through myHandler, with state "1" counting as success.
					SendHttpPost httpPost = new SendHttpPost();
					httpPost.put("filename0", mPhotoFile);
					UserLogin userLogin = httpPost.uploadFile(urlNext);
					Message msg = new Message();
					Bundle b = new Bundle();
					if (userLogin.getState().equals("1")) {
						b.putInt("key", 1);
						b.putString("data", "发布成功！");
					} else {
						b.putString("data", "发布失败！");
						b.putInt("key", 3);
					}
					msg.setData(b);
					myHandler.sendMessage(msg);
				};
			}.start();
		}
	}

	private AlertDialog mWaitDialog = null;

	/**
	 * 1 builds and shows a new wait dialog; 0 dismisses the most recent one. A 0 call must follow
	 * a 1 call, or mWaitDialog is still null.
	 */
	public void dialogwait(int num) {
		if (num == 1) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_wait, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			mWaitDialog = builder.create();
			mWaitDialog.show();
		} else if (num == 0) {
			mWaitDialog.dismiss();
		}
	}

	@SuppressLint("SdCardPath")
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled pickers and results without data return here, before the super call.
		if (data == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10:// 标题
				mNoticeTitle = data.getStringExtra("content");
				// Label pattern used for every field: the name in grey, then the value in dark
				// grey.
				String html10 = "<font color=\"#9FA1A0\">标题&nbsp;&nbsp;</font><font color=\"#404040\">"
						+ mNoticeTitle + "</font>";
				((TextView) mAct0).setText(Html.fromHtml(html10));
				break;
			case 11:// 内容
				mNoticeContent = data.getStringExtra("content");
				String html11 = "<font color=\"#9FA1A0\">内容&nbsp;&nbsp;</font><font color=\"#404040\">"
						+ mNoticeContent + "</font>";
				((TextView) mAct1).setText(Html.fromHtml(html11));
				break;
			case 12:// 短信内容
				mSmsContent = data.getStringExtra("content");
				String html12 = "<font color=\"#9FA1A0\">短信内容&nbsp;&nbsp;</font><font color=\"#404040\">"
						+ mSmsContent + "</font>";
				((TextView) findViewById(R.id.action5)).setText(Html
						.fromHtml(html12));
				break;
			case 13:// 发送范围
				// res is a JSON array of objects with buildingname, buildingno and buildingtype.
				// Entries A/x and B/y give mSelectNo "A@B", mSelectType "x@y" and a label ending
				// in a comma. A parse error keeps whatever was joined before it.
				String res = data.getStringExtra("content");
				String selectName = "";
				// Cleared first so a new selection replaces the old one rather than adding to it.
				mSelectNo = "";
				mSelectType = "";
				try {
					JSONArray array = new JSONArray(res);
					for (int i = 0; i < array.length(); i++) {
						NoticeReceiver notice = new NoticeReceiver();
						JSONObject object = array.getJSONObject(i);
						notice.setBuildingname(object.getString("buildingname"));
						notice.setBuildingno(object.getString("buildingno"));
						notice.setBuildingtype(object
								.getString("buildingtype"));
						selectName = selectName + notice.getBuildingname() + ",";
						if (mSelectNo.length() > 0) {
							mSelectNo += "@";
							mSelectType += "@";
						}
						mSelectNo += notice.getBuildingno();
						mSelectType += notice.getBuildingtype();
					}
				} catch (Exception e) {
				}
				String html13 = "<font color=\"#9FA1A0\">发送范围&nbsp;&nbsp;</font><font color=\"#404040\">"
						+ selectName + "</font>";
				((TextView) findViewById(R.id.action6)).setText(Html
						.fromHtml(html13));
				break;
			case 4:
				// First tries to decode a file at the returned URI's path, then falls back to a
				// Bitmap in the "data" extra.
				Uri uri = data.getData();
				if (uri != null) {
					mBitmap = BitmapFactory.decodeFile(uri.getPath());
				}
				if (mBitmap == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						mBitmap = (Bitmap) bundle.get("data");
					}
				}
				break;
			case 3:
				Uri uri0 = data.getData();
				// Resolves the gallery URI to a file path through the media store's DATA column
				// before loading it.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri0, proj, null, null, null);
				int column_index = cursor == null ? -1 : cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index < 0 || !cursor.moveToFirst())
					break; // a picture the media store doesn't hold is not taken
				String path = cursor.getString(column_index);
				mBitmap = MyWay.lessenUriImage(path);
				break;
			}
			// mBitmap keeps the last picture, so any later result, such as a title edit, writes
			// the same file again.
			if (mBitmap == null) {
				return;
			}
			// One fixed file name; deleting it first makes each new picture replace the previous
			// one.
			mPhotoFile = new File(MyWay.getSDPath() + "/" + "lezhu_notice"
					+ ".jpg");
			if (mPhotoFile.exists()) {
				mPhotoFile.delete();
			}
			try {
				((ImageView) findViewById(R.id.img)).setImageBitmap(mBitmap);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(mPhotoFile));
				// JPEG at quality 100; the preview ImageView is updated before the write.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only when data was non-null.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
