/*
 * Shows a short toast centered on screen, using the custom toast_custom_view layout with the given
 * text placed in tvToastText.
 */
package com.lordarel.lzwy.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordarel.managerlz.R;

public class MyToast {
	
	public static void showToast(Context context,String text) {
		View view = View.inflate(context, R.layout.toast_custom_view, null);
		TextView tvToastText = (TextView) view.findViewById(R.id.tvToastText);
		tvToastText.setText(text);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		// The inflated custom view replaces the toast's default appearance.
		toast.setView(view);
		toast.show();

	}

}
