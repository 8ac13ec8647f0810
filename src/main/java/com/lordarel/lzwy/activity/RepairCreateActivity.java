/*
 * Builds and sends a repair report: the user types up to 300 characters, picks a handler, can turn
 * on an SMS with its own text, and may attach up to five pictures and one voice clip. Child
 * activities return the handler, the SMS text, new pictures and attachment removals through
 * onActivityResult, told apart by request code. Pictures live in parallel arrays of bitmaps and
 * JPEG files filled from slot 0 upward, while the voice clip is one file whose presence is tracked
 * by mSeconds. Sending URL-encodes the fields into a query string and uploads the files on a
 * background thread. The result comes back to the UI thread through myHandler, which closes the
 * wait dialog and finishes the screen on success.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordarel.lzwy.data.UserLogin;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * 发布报修
 */
public class RepairCreateActivity extends Activity implements View.OnClickListener{
	/**
	 * Holds the open full-screen dialog, either the recorder or the picture chooser; the click and
	 * recording code dismisses it and sets it back to null.
	 */
	Dialog mDialog;
	/**
	 * Bitmaps for the five picture slots, kept in step with mCurrentPhotoFile by index; static, so
	 * one array is shared by all instances of this class.
	 */
	public static Bitmap[] mBitmap = new Bitmap[5];//上传的bitmap
	/**
	 * A non-null entry marks a used slot; slots fill from 0 upward and close up when one is
	 * removed.
	 */
	private File[] mCurrentPhotoFile = new File[5];		// 上传的图片文件
	/**
	 * Runs on the UI thread with the upload result: key 1 means success and closes the screen,
	 * while key 3 leaves it open so the user can try again.
	 */
	private Handler myHandler = new Handler(){//发布结果的handler
		public void handleMessage(Message msg){//传递消息
			Bundle bundle = msg.getData();//取出数据包
			int i = bundle.getInt("key");//取出关键字
			// The wait dialog opened by sendHttpPost is closed before the toast, whatever the
			// outcome.
			dialogwait(0);//关闭dialog
			MyToast.showToast(RepairCreateActivity.this, bundle.getString("data"));//显示发布情况
			switch (i) {
			case 1://如果成功
				finish();
				break;
				default:
					//不做处理
					break;
			}
		}
	};
	private MediaRecorder mRecorder = null;
	String mRecordFile = MyWay.getSDPath()+"/audiorecord_lz.mp3";
	/**
	 * Seconds counted while recording; besides driving the clock, a value above zero is what makes
	 * sendHttpPost attach the recording.
	 */
	int mSeconds = 0;
	Timer mTimer = null;
	TextView mSecondsTV,mTipTV;
	String smsContent;//短信内容
	/**
	 * Toggled by the SMS action; when true, sending requires non-empty smsContent.
	 */
	boolean smsSend;
	private AlertDialog mWaitDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_create);
		((TextView)findViewById(R.id.center)).setText("新建报修");
		((TextView)findViewById(R.id.right)).setText("发送");
		smsContent = "";
		
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		findViewById(R.id.attach0).setOnClickListener(this);
		findViewById(R.id.attach1).setOnClickListener(this);
		findViewById(R.id.attach2).setOnClickListener(this);
		findViewById(R.id.attach3).setOnClickListener(this);
		findViewById(R.id.attach4).setOnClickListener(this);
		findViewById(R.id.attach5).setOnClickListener(this);
		findViewById(R.id.action1).setOnClickListener(this);
		findViewById(R.id.action2).setOnClickListener(this);
		findViewById(R.id.action3).setOnClickListener(this);
		findViewById(R.id.voice).setOnClickListener(this);
		findViewById(R.id.image).setOnClickListener(this);
		
		// Clears picture and recording files left on storage from an earlier session before new
		// ones are written.
		deleteFiles();
		((EditText)findViewById(R.id.content)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Caps the text at 300 characters and shows how many remain. For example, pasting
				// up to 305 cuts the text to 300, shows 0 and puts the cursor at the end; the
				// setText call fires this watcher again with 300, which takes the else branch and
				// also shows 0.
				int len = s.length();
				if(len>300){
					((EditText)findViewById(R.id.content)).setText(s.toString().substring(0, 300));
					((TextView)findViewById(R.id.number)).setText("0字");
					((EditText)findViewById(R.id.content)).setSelection(300);
				}else
					((TextView)findViewById(R.id.number)).setText((300-len)+"字");
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Temporary files are removed again when the screen goes away.
		deleteFiles();
	}

	/**
	 * 删除所有文件
	 */
	void deleteFiles(){
		// Removes the five slot-named picture files, then the recording.
		for(int i=0;i<5;i++){
			File f = new File("/mnt/sdcard/lezhu_repair"+i+".jpg");
			if(f.exists())
				f.delete();
		}
		File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/audiorecord_lz.mp3");
		if(f.exists())
			f.delete();
	}
	/**
	 * 发布到网络
	 */
	private void sendHttpPost(){
		String noticeTitle = ((EditText)findViewById(R.id.content)).getText().toString();//得到报修内容
		// Both checks return before anything is encoded or the wait dialog is shown, so a toast is
		// the only effect.
		if(noticeTitle.length()==0){
			MyToast.showToast(RepairCreateActivity.this, "请输入报修内容");
			return;
		}
		// The handler's id is kept as the action1 view's tag, set when the contact list returns on
		// request 13; no tag means no handler was chosen.
		String senduserid = (String)findViewById(R.id.action1).getTag();//得到报修转交人id
		if(senduserid==null){
			MyToast.showToast(RepairCreateActivity.this, "请选择处理人");
			return;
		}
		String smsMessage = smsContent;//短信内容保持原文，再次发送或编辑时不会重复编码
		// If UTF-8 were unsupported, the exception is only logged and the values go out unencoded.
		try {
			noticeTitle = URLEncoder.encode(noticeTitle,"utf-8");//URL编码
			senduserid = URLEncoder.encode(senduserid,"utf-8");
			smsMessage = URLEncoder.encode(smsContent,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String issendsms;//是否短信群发
		if(!smsSend){
			issendsms = "1";//false=1        
		}
		else{
			if("".equals(smsContent)){//如果短信内容为空
				MyToast.showToast(RepairCreateActivity.this, "短信内容不能为空！");
				return;
			}
			// The SMS text rides inside the issendsms value as its own parameter. For example,
			// smsContent "hi" gives issendsms=0&smsmessage=hi, which the URL then follows with
			// &senduserid=.
			issendsms = "0&smsmessage="+smsMessage;//true=0
		}
		// commid and userid are read from stored preferences and placed in the query as they are,
		// without URL encoding.
		final String urlNext="infomgt.do?act=publishreport&commid="+PreferencesUtils.getString(RepairCreateActivity.this, "commid")
				+"&userid="+PreferencesUtils.getString(RepairCreateActivity.this, "userid")
				+"&message="+noticeTitle+"&issendsms="+issendsms+"&senduserid="+senduserid;
		dialogwait(1);//打开进度dialog
		// The upload runs off the UI thread; its result reaches the views only through myHandler.
		new Thread(){
			public void run(){
				SendHttpPost httpPost=new SendHttpPost();
				// Pictures go as filename0 to filename4 by slot; the recording goes as filename6,
				// and only when mSeconds shows that a clip was kept.
				if(mCurrentPhotoFile[0]!=null)
					httpPost.put("filename0",mCurrentPhotoFile[0]);
				if(mCurrentPhotoFile[1]!=null)
					httpPost.put("filename1",mCurrentPhotoFile[1]);
				if(mCurrentPhotoFile[2]!=null)
					httpPost.put("filename2",mCurrentPhotoFile[2]);
				if(mCurrentPhotoFile[3]!=null)
					httpPost.put("filename3",mCurrentPhotoFile[3]);
				if(mCurrentPhotoFile[4]!=null)//传照片取决于照片是否存在
					httpPost.put("filename4",mCurrentPhotoFile[4]);
				if(mSeconds>0)
					httpPost.put("filename6", new File(mRecordFile));
				UserLogin userLogin=httpPost.uploadFile(urlNext);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// Any state other than "1" counts as failure.
				if(userLogin.getState().equals("1")){
					bundle.putInt("key", 1);
					bundle.putString("data", "发布成功！");
				}else{
					bundle.putString("data", "发布失败！");
					bundle.putInt("key", 3);
				}
				msg.setData(bundle);
				myHandler.sendMessage(msg);
			}
		}.start();
		
	}
	void createFile(){
		// Makes sure the recording file exists before MediaRecorder writes to it; a creation
		// failure is only logged, and recording still goes ahead.
		File recordFile = new File(mRecordFile);
		try {
			if (!recordFile.exists())
				recordFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}
	void startRecord(){
		createFile();
		mTipTV.setText("录音中，松开按钮录音结束");
		// A timer left from an earlier press is cancelled, so only one ticks.
		if(null != mTimer){
			mTimer.cancel();
			mTimer = null;
		}
		mSeconds = 0;
		mSecondsTV.setText("00:00");
		// Timer ticks arrive on a background thread, so the count and the label are updated
		// through this UI-thread handler. For example, after 75 ticks the label reads 01:15, and
		// after 5 ticks it reads 00:05.
		final Handler handle = new Handler(){
			public void handleMessage(android.os.Message msg) {
				mSeconds++;
				StringBuffer sb = new StringBuffer();
				sb.append("0").append(mSeconds/60).append(":");
				if(mSeconds%60<10)
					sb.append("0");
				sb.append(mSeconds%60);
				mSecondsTV.setText(sb.toString());
			}
		};
		mTimer = new Timer();
		// The first tick comes after one second, then one every second.
		mTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				handle.sendEmptyMessage(0);
			}
		}, 1000, 1000);
		// A recorder is set up only when none exists; stopRecord releases it and sets it to null,
		// so each press builds a new one with the same output file.
		if (null == mRecorder) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setOutputFile(mRecordFile);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		}
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			MyToast.showToast(RepairCreateActivity.this, "录音失败");
		}
	}

	void stopRecord(){
		if(null != mTimer){
			mTimer.cancel();
			mTimer = null;
		}
		if (null != mRecorder) {
			// stop() throws when no audio was captured, as on a very short press, so the error is
			// ignored and the recorder is still released.
			try {
				mRecorder.stop();
			} catch (Exception e) {}
			mRecorder.release();
			mRecorder = null;
		}
		
		// A clip of under two ticks is dropped. deleteFile resets mSeconds to 0, so nothing is
		// attached, and it dismisses the record dialog before the tip appears.
		if(mSeconds<2){
			deleteFile();
			showTip();
		}else{
			mTipTV.setText("按住按钮，开始录音");
			// A kept clip shows the voice attachment, attach0.
			findViewById(R.id.attach_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.attach0).setVisibility(View.VISIBLE);
		}
		// The null check covers the short-clip path, where deleteFile has already dismissed the
		// dialog.
		if(null != mDialog)
			mDialog.dismiss();
		mDialog = null;
	}
	void deleteFile(){
		File file = new File(mRecordFile);
		if(file.exists())
			file.delete();
		// Resetting mSeconds to 0 keeps sendHttpPost from attaching the recording.
		mSeconds = 0;
		mSecondsTV.setText("00:00");
		mTipTV.setText("按住按钮，开始录音");
		// Expects mDialog to be the open record dialog, as it is when stopRecord runs from that
		// dialog's button.
		mDialog.dismiss();
		mDialog = null;
	}
	void showTip(){
		// The local variable shadows the field, so the field stays null and the OK button closes
		// only this tip.
		final Dialog mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(R.layout.dialog_tip);
		((TextView) mDialog.findViewById(R.id.msg))
				.setText("对不起，您的语音录制时长不足2秒钟，请重新录入");
		mDialog.findViewById(R.id.cancel).setVisibility(View.GONE);
		mDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	/**
	 * 录制语音
	 */
	private void voice() {
		mDialog = new Dialog(this, R.style.Dialog_Fullscreen);
		mDialog.setContentView(R.layout.dialog_record);
		// Tapping the dialog background reaches the dialog_layout case in onClick, which dismisses
		// it.
		mDialog.findViewById(R.id.dialog_layout).setOnClickListener(this);
		mSecondsTV = (TextView) mDialog.findViewById(R.id.seconds);
		mTipTV = (TextView) mDialog.findViewById(R.id.tip);
		mDialog.show();
		// Pressing starts a recording and lifting or cancelling stops it, so a clip lasts as long
		// as the button is held.
		mDialog.findViewById(R.id.record).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					startRecord();
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					stopRecord();
				// Passing the event on keeps the button's own pressed state and click handling.
				return v.onTouchEvent(event);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voice://录制语音
			voice();
			break;
		case R.id.action1://设置转发人
			// Request 13 returns the chosen handler's name and id.
			startActivityForResult(new Intent(RepairCreateActivity.this,RepairContactListActivity.class), 13);
			break;
		case R.id.action2://是否短信
			// Flips SMS sending; turning it on reveals the SMS text row (action3) and its divider
			// line.
			smsSend = smsSend?false:true;
			if(smsSend){
				((TextView)findViewById(R.id.action2)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sms_s, 0);
				findViewById(R.id.action3).setVisibility(View.VISIBLE);
				findViewById(R.id.line).setVisibility(View.VISIBLE);
			}else{
				((TextView)findViewById(R.id.action2)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sms, 0);
				findViewById(R.id.action3).setVisibility(View.GONE);
				findViewById(R.id.line).setVisibility(View.GONE);
			}
			break;
		case R.id.action3://短信内容
			Intent intent = new Intent(this,NoticeInputActivity.class);
			intent.putExtra("title", "短信内容");
			intent.putExtra("content", smsContent);
			// The current text is passed in for editing, and request 12 returns the new text.
			startActivityForResult(intent, 12);
			break;
		case R.id.attach0://语音
			Intent mp3 = new Intent(RepairCreateActivity.this, ImageShowActivity.class);
			// Type 1 opens the viewer for the voice clip; a result code of 100 on request 5
			// removes it.
			mp3.putExtra("type", 1);
			startActivityForResult(mp3, 5);
			break;
		case R.id.attach1://查看图片附件
		case R.id.attach2:
		case R.id.attach3:
		case R.id.attach4:
		case R.id.attach5:
			Intent intentImg = new Intent(RepairCreateActivity.this, ImageShowActivity.class);
			// Relies on attach1 to attach5 having consecutive ids, so attach3 gives index 2. That
			// index goes to the viewer and also serves as the request code that onActivityResult
			// reads on removal.
			intentImg.putExtra("index", v.getId()-R.id.attach1);
			intentImg.putExtra("type", 0);
			startActivityForResult(intentImg, v.getId()-R.id.attach1);
			break;
		case R.id.image://上传图片
			// Slots fill in order, so slot 4 in use means all five are taken.
			if(mCurrentPhotoFile[4]!=null){
				MyToast.showToast(RepairCreateActivity.this, "最多只能上传5张图");
				break;
			}
			mDialog = new Dialog(this, R.style.Dialog_Fullscreen);
			mDialog.setContentView(R.layout.dialog_img_choose);
			mDialog.findViewById(R.id.camera).setOnClickListener(this);
			mDialog.findViewById(R.id.pic).setOnClickListener(this);
			mDialog.findViewById(R.id.cancel).setOnClickListener(this);
			mDialog.findViewById(R.id.dialog_layout).setOnClickListener(this);
			mDialog.show();
			break;
		case R.id.dialog_layout:
		case R.id.cancel:
			mDialog.dismiss();
			mDialog = null;
			break;
		case R.id.camera://拍照
			mDialog.dismiss();
			mDialog = null;
			// The camera opens only when external storage is mounted; otherwise the tap just
			// closes the chooser.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Intent getimg=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(getimg, 4);
			}
			break;
		case R.id.pic://相册
			mDialog.dismiss();
			mDialog = null;
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);   
			getAlbum.setType("image/*");
			startActivityForResult(getAlbum, 3);
			break;
		case R.id.left://返回
			finish();
			break;
		case R.id.right://右键发送
			sendHttpPost();
			break;
		default:
			break;
		}
	}
	/**
	 * 等待发布对话框
	 */
	public void dialogwait(int type){
		// 设置layout
		if(type == 1){
			// Type 1 builds and shows a new wait dialog, and type 0 dismisses the last one shown;
			// the type 0 call in myHandler depends on sendHttpPost having called with 1 first.
			LayoutInflater inflater = LayoutInflater.from(RepairCreateActivity.this);
			View layout = inflater.inflate(R.layout.dialog_wait, null);
			// 构建对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(RepairCreateActivity.this);
			builder.setView(layout);
			mWaitDialog = builder.create();
			mWaitDialog.show();
		} else if (type == 0) {
			mWaitDialog.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every case reads data, so a result without an Intent is ignored, removals included.
		if(data!=null){
			if(resultCode==RESULT_OK){
				Bitmap b = null;
				switch (requestCode) {
				case 4://拍照
					// Uses the file behind the returned Uri if it decodes, and otherwise the
					// bitmap under the "data" extra.
					Uri uri = data.getData();
					if (uri != null) {
						b = BitmapFactory.decodeFile(uri.getPath()); 
					}
					if (b == null) { 
						Bundle extras = data.getExtras();
						if (extras != null) {
							b = (Bitmap)extras.get("data");
						}
					}
					break;
				case 3://相册
					Uri albumUri = data.getData();
					// Looks up the chosen picture's file path in the media store's DATA column,
					// then loads it through MyWay.lessenUriImage.
					String[] proj = new String[] {MediaStore.Images.Media.DATA};
					@SuppressWarnings("deprecation")
					Cursor cursor = managedQuery(albumUri, proj, null, null, null);
					// A picture the media store doesn't hold gives no cursor and is left out.
					if(cursor==null)
						break;
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String results = cursor.getString(column_index);
					b = MyWay.lessenUriImage(results);
					break;
				case 12://短信内容
					smsContent = data.getStringExtra("content");
					// The text is shown as two coloured spans: a grey label and the content.
					String noticeString = "<font color=\"#9FA1A0\">短信内容&nbsp;&nbsp;</font>"
							+"<font color=\"#404040\">"+smsContent+"</font>";
					((TextView)findViewById(R.id.action3)).setText(Html.fromHtml(noticeString));
					break;
				case 13://转发人
					String strName = data.getStringExtra("username");
					String strTel = data.getStringExtra("userid");
					// The id is kept as the view's tag for sendHttpPost to read.
					findViewById(R.id.action1).setTag(strTel);
					String noticeString2 = "<font color=\"#9FA1A0\">转交&nbsp;&nbsp;</font>"
							+"<font color=\"#404040\">"+strName+"</font>";
					((TextView)findViewById(R.id.action1)).setText(Html.fromHtml(noticeString2));
					break;
				default:
					break;
				}
				// Only picture results produce a bitmap; the SMS and handler cases end here.
				if(b==null)
					return;
				findViewById(R.id.attach_layout).setVisibility(View.VISIBLE);
				// The bitmap goes into the first empty slot only. It is written there as a JPEG at
				// quality 100 and shown in that slot's view, and the break stops the loop after
				// that one slot.
				for(int i=0;i<5;i++){
					if(mCurrentPhotoFile[i]==null){
						mBitmap[i] = b;
						mCurrentPhotoFile[i] = new File(MyWay.getSDPath() +"/lezhu_repair"+i+".jpg");
						if(mCurrentPhotoFile[i].exists())//存在就删除
							mCurrentPhotoFile[i].delete();
						try {
							((ImageView)findViewById(R.id.attach1+i)).setImageBitmap(b);
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mCurrentPhotoFile[i]));
							b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
							bos.close();
							findViewById(R.id.attach1+i).setVisibility(View.VISIBLE);
							break;
						} catch (IOException e) {
							e.printStackTrace();
							break;
						}
					}
				}
			}else if(resultCode==100){
				if(requestCode==5){
					// With mSeconds at 0 the recording is no longer uploaded; the attachment row
					// is hidden only if no picture remains either.
					mSeconds = 0;
					findViewById(R.id.attach0).setVisibility(View.GONE);
					if(mSeconds==0&&mCurrentPhotoFile[0]==null)
						findViewById(R.id.attach_layout).setVisibility(View.GONE);
				}else{
				// Deletion shifts every later slot down one, and the last slot is always cleared.
				// Example: removing slot 1 with slots 0 to 3 filled moves 2 to 1 and 3 to 2; slot
				// 3 then gets slot 4's null and its view is hidden. A moved picture's file is renamed
				// to its new slot's name, so slot i's file is always the one named for i.
				for(int i=requestCode;i<5;i++){
					if(i==4){
						mBitmap[i] = null;
						mCurrentPhotoFile[i]=null;
						findViewById(R.id.attach1+i).setVisibility(View.GONE);
					}else{
						if(mCurrentPhotoFile[i+1]!=null)
							mCurrentPhotoFile[i+1].renameTo(mCurrentPhotoFile[i]);
						else
							mCurrentPhotoFile[i]=null;
						mBitmap[i] = mBitmap[i+1];
						if(mCurrentPhotoFile[i]!=null)
							((ImageView)findViewById(R.id.attach1+i)).setImageBitmap(mBitmap[i]);
						else 
							findViewById(R.id.attach1+i).setVisibility(View.GONE);
					}
				}
				// The attachment row is hidden once neither a clip nor a first picture is left.
				if(mSeconds==0&&mCurrentPhotoFile[0]==null)
					findViewById(R.id.attach_layout).setVisibility(View.GONE);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
