// Stand-in for the Umeng push SDK (a push service can't be had here): a push message arrives as
// this service started with an Intent whose "body" extra is the message JSON.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	protected void onMessage(Context context, Intent intent) {
	}
}
