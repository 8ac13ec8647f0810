/*
 * When the process starts, it enables Umeng push, logs the registration id under the tag "hy",
 * turns on push debug mode and routes incoming pushes to MyPushIntentService.
 */
package com.lordarel.lzwy.app;

import android.app.Application;

import com.lordarel.lzwy.push.MyPushIntentService;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

public class ManagerApp extends Application {
	private PushAgent mPushAgent;
	/**
	 * Public and shared through the application instance. Nothing in this class reads or writes
	 * it.
	 */
	public ArrayList<String> mNewMsgContent = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		initUmengMessage();
	}

	private void initUmengMessage() {
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String registrationId) {
				Log.v("hy", registrationId);
			}
		});

		mPushAgent.setDebugMode(true);
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
	}
}
