package com.lordarel.lzwy.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The repair detail's status badge: a TextView inflated from the layout.
 */
public class JZADScoreTextView extends TextView {
	public JZADScoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
