// Stand-in for the Umeng SDK's log helper (the SDK can't be had here): hands on to android.util.Log.
package com.umeng.common.message;

public class Log {
	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, String.valueOf(msg));
	}
}
