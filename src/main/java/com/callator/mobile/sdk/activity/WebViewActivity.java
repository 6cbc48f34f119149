/*
 * Shows the URL from EXTRA_URL in a WebView with JavaScript enabled and the action bar hidden.
 * Unlike TermsActivity, it sets no WebViewClient. A missing URL throws IllegalArgumentException in
 * afterViews.
 */
package com.callator.mobile.sdk.activity;

import android.webkit.WebView;

import com.callator.sdk.R;

public class WebViewActivity extends AbstractActivity {

	public static final String EXTRA_URL = "extra_url_to_load";
	
	@Override
	protected void afterViews() {
		getSupportActionBar().hide();

		WebView webV = (WebView) findViewById(R.id.callator_web_view);
		webV.getSettings().setJavaScriptEnabled(true);

		final String url = getIntent().getStringExtra(EXTRA_URL);

		if (url == null) {
			throw new IllegalArgumentException(
					"EXTRA_URL extra must not be null");
		}

		webV.loadUrl(url);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.callator_activity_webview;
	}

}
