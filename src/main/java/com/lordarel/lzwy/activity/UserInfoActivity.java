/*
 * Shows the signed-in user's department, name and avatar from the "UserInfo" preferences, and lets
 * the user replace the avatar. Tapping action0 opens a full-screen picker dialog offering camera,
 * gallery or a full-screen view of the current avatar. A camera result (request 4) or gallery
 * result (request 3) is written as a JPEG to one fixed file on external storage and handed to the
 * system crop activity. The cropped bitmap comes back as request 2, overwrites that same file and
 * is uploaded on a worker thread. myHandler then stores the returned URL and reloads the image
 * view. mDialog and mPhotoFile are shared between the click handlers and the result callback.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

public class UserInfoActivity extends Activity implements View.OnClickListener {
	private File mPhotoFile;

	/**
	 * Both avatar loads in this class pass 1 as the third argument to DisplayImage.
	 */
	ImageLoader mLoader = new ImageLoader(this);
	/**
	 * Non-null only while the picker is open. Every dialog button handler dismisses it and clears
	 * it, so each action0 tap builds a new dialog.
	 */
	Dialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		((TextView) findViewById(R.id.center)).setText("个人中心");
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.action0).setOnClickListener(this);
		// Missing keys fall back to the empty string, so a user with nothing stored sees blank
		// fields and the loader is given "".
		SharedPreferences sd = getSharedPreferences("UserInfo",
				Activity.MODE_PRIVATE);
		((TextView) findViewById(R.id.value0)).setText(sd.getString("deptname",
				""));
		((TextView) findViewById(R.id.value1)).setText(sd.getString("username",
				""));
		mLoader.DisplayImage(
				sd.getString("userheadurl", ""),
				(ImageView) findViewById(R.id.img), 1);
	}

	/**
	 * The dialog routes all five of its views to this activity's onClick, so its buttons share the
	 * switch with the screen's own buttons.
	 */
	void showImagePicker() {
		mDialog = new Dialog(this, R.style.Dialog_Fullscreen);

		mDialog.setContentView(R.layout.dialog_img_choose);
		mDialog.findViewById(R.id.camera).setOnClickListener(this);
		mDialog.findViewById(R.id.pic).setOnClickListener(this);
		mDialog.findViewById(R.id.cancel).setOnClickListener(this);
		mDialog.findViewById(R.id.dialog_layout).setOnClickListener(this);
		mDialog.findViewById(R.id.show).setOnClickListener(this);
		mDialog.findViewById(R.id.show).setVisibility(View.VISIBLE);

		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show:
			mDialog.dismiss();
			mDialog = null;
			Intent it = new Intent(
					UserInfoActivity.this, SingleImageShowActivity.class);
			// Reads the avatar URL through PreferencesUtils and passes it to the viewer under
			// "url".
			it.putExtra("url", PreferencesUtils.getString(this, "userheadurl"));
			startActivity(it);
			break;
		case R.id.action0:
			showImagePicker();

			break;

		// Tapping the dialog backdrop closes it the same way as cancel.
		case R.id.dialog_layout:
		case R.id.cancel:
			mDialog.dismiss();
			mDialog = null;
			break;

		case R.id.camera:
			mDialog.dismiss();
			mDialog = null;
			// The camera starts only when external storage is mounted. Otherwise the tap just
			// closes the dialog with no message, because the image is later saved to the SD path.
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				Intent getImageByCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(getImageByCamera, 4);
			}
			break;
		case R.id.pic:
			mDialog.dismiss();
			mDialog = null;
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType("image/*");
			startActivityForResult(getAlbum, 3);

			break;

		case R.id.left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 2: 裁剪结果, 3: 相册, 4: 相机
		if (data != null) {
			Bitmap bmp = null;
			if (resultCode == Activity.RESULT_OK) {
				// The crop result carries the bitmap inline in the "data" extra because
				// startPhotoZoom sets return-data. This is the only branch that starts an upload.
				if (requestCode == 2) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						bmp = extras.getParcelable("data");

						// Uses the same fixed path as the image saved before cropping, so the
						// cropped image replaces it.
						mPhotoFile = new File(MyWay.getSDPath() + "/"
								+ "lezhu_notice" + ".jpg");
						mPhotoFile.deleteOnExit();
						try (BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(mPhotoFile))) {
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
						} catch (IOException e) {
							e.printStackTrace();
							// If writing fails, the upload is skipped and super is not called.
							return;
						}
						sendHttpRequest();

					}
					// Returning here keeps the crop result from reaching the save-and-crop steps
					// below, which would otherwise start another crop.
					super.onActivityResult(requestCode, resultCode, data);
					return;
				}

				if (requestCode == 4) {
					// For the camera, the code first decodes the file at the returned URI's path.
					// If that yields nothing, it falls back to the bitmap in the "data" extra.
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						bmp = BitmapFactory.decodeFile(selectedImage.getPath());
					}
					if (bmp == null) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							bmp = (Bitmap) bundle.get("data");
						}
					}

				} else if (requestCode == 3) {
					Uri selectedImage = data.getData();

					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					// For the gallery, the URI is resolved to a file path through the MediaStore
					// DATA column. A null cursor, a missing column or an empty cursor leaves bmp
					// null. managedQuery ties the cursor to the activity's lifecycle.
					Cursor cursor = managedQuery(selectedImage,
							filePathColumn, null, null, null);
					int column_index = cursor == null ? -1 : cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					if (column_index >= 0 && cursor.moveToFirst())
						bmp = MyWay
								.lessenUriImage(cursor.getString(column_index));
				}

				// With no bitmap from either source, the method stops here without cropping or
				// calling super.
				if (bmp == null) {
					return;
				}

				// The crop intent takes a URI, so the picked image is first saved to the fixed
				// file. Quality 100 is the highest JPEG setting.
				mPhotoFile = new File(MyWay.getSDPath() + "/" + "lezhu_notice"
						+ ".jpg");
				mPhotoFile.deleteOnExit();
				try (BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(mPhotoFile))) {
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				// The crop result re-enters this method with requestCode 2.
				startPhotoZoom(Uri.fromFile(mPhotoFile));
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void sendHttpRequest() {

		// The null branch closes the screen instead of uploading.
		if (mPhotoFile == null) {
			finish();
		} else {
			// The upload runs off the main thread. The outcome is sent to myHandler as a Bundle:
			// key 1 with the new URL in "data" on success, key 2 on failure.
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					Bundle b = new Bundle();

					SendHttpPost httpPost = new SendHttpPost();

					httpPost.put("filename0", mPhotoFile);

					// The file is sent under "filename0", and the stored userid is appended to the
					// query string.
					UserLogin result = httpPost
							.uploadFile("settingMgt.do?act=mypic&userid="
									+ PreferencesUtils.getString(
											UserInfoActivity.this, "userid"));

					// Only a state of exactly "1" counts as success. "1".equals also tolerates a
					// null state.
					if ("1".equals(result.getState())) {

						b.putInt("key", 1);
						b.putString("data", result.getData());
					} else {
						b.putInt("key", 2);
					}

					msg.setData(b);
					myHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	public void startPhotoZoom(Uri uri) {
		// The crop is square (aspect 1:1) with 150x150 output. Because return-data is true, the
		// bitmap comes back in the result extras rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Created with the activity on the main thread, so messages from the upload thread are handled
	 * there and can update views. Keys other than 1 and 2 are ignored.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int key = b.getInt("key");

			switch (key) {
			case 1:
				String data = b.getString("data");
				// The returned URL is saved under "userheadurl" and read back for display, so
				// later screens and the "show" button use the new avatar.
				PreferencesUtils.putString(UserInfoActivity.this,
						"userheadurl", data);
				mLoader.DisplayImage(
						PreferencesUtils.getString(UserInfoActivity.this,
								"userheadurl"),
						(ImageView) findViewById(R.id.img), 1);

				MyToast.showToast(UserInfoActivity.this, "上传成功！");
				break;
			case 2:
				MyToast.showToast(UserInfoActivity.this, "上传失败！");
				break;
			}
		};
	};
}
