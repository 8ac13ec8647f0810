// Stand-in for the Umeng push SDK (a push service can't be had here): the registration callback.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
