// Stand-in for the Umeng SDK's log helper (the SDK can't be had here): hands on to android.util.Log.
package com.umeng.socialize.utils;

public class Log {
	public static int v(String tag, String msg) {
		return android.util.Log.v(tag, String.valueOf(msg));
	}
}
