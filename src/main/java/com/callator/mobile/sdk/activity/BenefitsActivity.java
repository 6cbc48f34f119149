/*
 * Loads the benefits URL from a string resource into a WebView with JavaScript enabled, keeping
 * link navigation inside the view. It also requests an ad tagged USER_BENEFITS through
 * CallatorService.viewAd, and finishes itself when paused.
 */
package com.callator.mobile.sdk.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callator.mobile.sdk.GetAdParams;
import com.callator.mobile.sdk.CallatorService;
import com.callator.sdk.R;

/**
 * The activity displays the Benefits Page in a web view.
 */
public class BenefitsActivity extends AbstractActivity {

    public static final String TAG = "BenefitsActivity";

    /**
     * JavaScript and the client are set before loadUrl so the first page already loads under them.
     */
    @Override
    protected void afterViews() {
        String url = getResources().getString(R.string.callator_benefits_url);
        getSupportActionBar().setTitle(getString(R.string.callator_menu_benefits));
        WebView webView = (WebView) findViewById(R.id.callator_benefits_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            // Returning true after loading the URL into the same view keeps followed links in this
            // WebView rather than handing them to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
        GetAdParams gap = new GetAdParams();
        gap.setTags(new String[] { "USER_BENEFITS" });
        CallatorService.viewAd(this, gap);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.callator_activity_benefits;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Leaving the screen, to another activity or the home screen, closes it; the isFinishing check
     * skips a second finish while one is already under way.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing()) {
            finish();
        }
    }

}
