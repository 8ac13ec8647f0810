/*
 * Handles incoming push messages by parsing the "body" extra as JSON and reading its body.custom
 * object, which must contain infotype. When parsing succeeds, it sends a broadcast with the action
 * "com.sf.myhome.HomeActivity" and then calls showNotification. showNotification posts a
 * status-bar notification that opens MainActivity and also appends the title to the application's
 * mNewMsgContent list. Any failure during parsing is logged, and in that case no broadcast or
 * notification happens.
 */
package com.lordarel.lzwy.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.lordarel.lzwy.activity.MainActivity;
import com.lordarel.lzwy.app.ManagerApp;
import com.lordarel.managerlz.R;
import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

	private static final String TAG = MyPushIntentService.class.getName();

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			String message = intent.getStringExtra("body");
			// The payload is expected to look like
			// {"body":{"custom":{"infotype":...,"infotitle":...}}}. A missing level makes
			// getJSONObject throw, which the catch below handles.
			JSONObject jObject = new JSONObject(message);
			JSONObject jBody = jObject.getJSONObject("body");
			JSONObject jCustom = jBody.getJSONObject("custom");
			// 缺少 infotype 时抛出异常，不显示通知
			jCustom.getString("infotype");
				Intent intent2 = new Intent("com.sf.myhome.HomeActivity");
				sendBroadcast(intent2);
				showNotification(jCustom);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void showNotification(JSONObject json) {
		String infotitle="";
		try {
			 // If infotitle is absent, the stack trace is printed and the title stays empty, but
			 // the notification is still posted.
			 infotitle=json.getString("infotitle");
			 json.getString("infourl");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 获取通知栏
		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 获取Notification对象
		Notification notif = new Notification(R.drawable.ic_notify_status, "乐住\n"+infotitle,
				System.currentTimeMillis());

		// The notification clears itself when the user taps it.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		notif.defaults = Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_SOUND;
		notif.ledARGB = Color.BLUE;
		notif.ledOnMS = 5000;

		CharSequence contentTitle = "乐住"; // 通知栏标题
		CharSequence contentText = infotitle; // 通知栏内容
		ManagerApp app = (ManagerApp) getApplicationContext();
		app.mNewMsgContent.add(infotitle);

		Intent notificationIntent = new Intent(this, MainActivity.class);


		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notif.setLatestEventInfo(this, contentTitle, contentText, contentIntent); // 设置通知的事件消息

		// The fixed id 0 makes each new message replace the previous notification instead of
		// stacking.
		nm.notify(0, notif);
	}

}
