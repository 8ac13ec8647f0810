// Stand-in for the Umeng push SDK (a push service can't be had here): registers the device with
// its registration id and names the service that push messages are delivered to.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;
	private final Context context;
	private Class<? extends UmengBaseIntentService> serviceClass;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void enable(IUmengRegisterCallback callback) {
		String id = UmengRegistrar.getRegistrationId(context);
		if (callback != null) {
			callback.onRegistered(id);
		}
	}

	public void setDebugMode(boolean debugMode) {
		// the stand-in logs nothing more in debug mode
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
		this.serviceClass = serviceClass;
	}

	/** The service that push messages are delivered to, or null when none is set. */
	public Class<? extends UmengBaseIntentService> getPushIntentServiceClass() {
		return serviceClass;
	}
}
