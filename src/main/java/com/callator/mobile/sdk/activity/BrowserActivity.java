package com.callator.mobile.sdk.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callator.sdk.R;

/** Opens an ad's link (extra "url") inside the app. */
public class BrowserActivity extends AbstractActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.callator_activity_webview;
    }

    @Override
    protected void afterViews() {
        WebView webView = (WebView) findViewById(R.id.callator_web_view);
        // A plain WebViewClient keeps tapped links inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
