/*
 * Loads the URL from EXTRA_URL into a WebView with JavaScript enabled. Any navigation the page
 * starts is sent to an external ACTION_VIEW activity instead of loading inside the view. The
 * activity finishes itself whenever it is paused.
 */
package com.callator.mobile.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

/**
 * Activity to show ad terms and conditions web page
 *
 */
public class TermsActivity extends AbstractActivity {

	private class ExternalUrlWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the navigation was handled. If no activity can
			// start the intent, the exception is logged and false lets the WebView load the URL
			// itself.
			boolean result = false;
			Intent intent;
			try {
				intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				startActivity(intent);
				result = true;
			} catch (Exception e) {
				Logger.logException(e);
			}
			
			return result;
		}		
	}	
	
	public static final String EXTRA_URL = "extra_url_to_load";

	@Override
	protected void afterViews() {
		WebView webV = (WebView) findViewById(R.id.callator_web_view);
		webV.getSettings().setJavaScriptEnabled(true);
		final String url = getIntent().getStringExtra(EXTRA_URL);
		
		if (url == null) {
			throw new IllegalArgumentException("EXTRA_URL extra must not be null");
		}
		
		webV.setWebViewClient(new ExternalUrlWebViewClient());
		webV.loadUrl(url);		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.callator_activity_terms;
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        if (!this.isFinishing()) {
            finish();
        }
    }

}
