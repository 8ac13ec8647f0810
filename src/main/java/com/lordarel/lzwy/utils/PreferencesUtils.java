package com.lordarel.lzwy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved login and lists, kept in the "UserInfo" preferences that UserInfoActivity also reads.
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "UserInfo";

	public static String getString(Context context, String key) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		return editor.commit();
	}
}
