/*
 * Loads the page named by the "url" extra into a WebView, under a title bar whose left button
 * closes the screen.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lordarel.managerlz.R;

/**
 * Shows the page at the "url" extra, a notice's content page.
 */
public class WebviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.center)).setText("公告详情");
		findViewById(R.id.right).setVisibility(View.INVISIBLE);
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		// Setting a plain WebViewClient keeps links the page follows loading inside this WebView
		// instead of handing them to a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
