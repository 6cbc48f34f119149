/*
 * Shows an ad's web page in a WebView that sits in the hosting activity's layout, and routes back
 * presses through that page's history. showAdContent reads the ad's URL, finds the WebView, shows
 * its container, turns on JavaScript and loads the page. Three separate triggers hide the
 * activity's progress bar through hideProgressBar: the page finishing, progress passing a
 * threshold, or a ten-second timer. Whichever fires first hides the bar, and the later ones just
 * hide it again. allowBackPressed takes a back press while the WebView has history and lets it
 * through otherwise.
 */
package com.callator.mobile.sdk.fragments.ad;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callator.sdk.R;

public class WebViewFragment extends AbstractAdFragment {

    /**
     * Delay after loadUrl at which the progress bar is hidden whatever the page's progress: 10000
     * ms, so 10 s.
     */
    private static final long TIMEOUT_MS = 10000;
    /**
     * Progress runs from 0 to 100 and the test is strict, so 11 is the first value that hides the
     * bar.
     */
    private static final int PROGRESS_THRESHOLD = 10;
    /**
     * Stays null until showAdContent finds the view; while null, allowBackPressed lets every back
     * press through.
     */
    private WebView webView = null;

    @Override
    protected boolean isOverlaySupported() {
        return true;
    }

    @Override
    public boolean allowBackPressed() {
        // Returns false when the WebView stepped back instead. After the user follows one link,
        // the first back press returns to the ad page and the second is let through.
        return webView == null || !goBackIfPossible();
    }

    /**
     * Does the back step itself, so one call both navigates and reports whether the press was
     * used.
     */
    private boolean goBackIfPossible() {
        boolean historyNavigationIsPossible = webView.canGoBack();
        if (historyNavigationIsPossible) {
            webView.goBack();
        }
        return historyNavigationIsPossible;
    }

    @Override
    protected void showAdContent() {

        String adUrl = mAd.getWebViewUrl();

        final Activity activity = getActivity();
        // With no activity there is neither a layout to search nor a WebView to load into.
        if (activity == null) {
            return;
        }

        if (TextUtils.isEmpty(adUrl)) {
            return;
        }

        // Runs before the WebView lookup, so the overlay is set up even when the layout has no
        // WebView.
        setupOverlayIfNeeded();

        webView = (WebView) activity.findViewById(R.id.callator_web_ad);
        if (webView != null) {

            // Show web view container
            activity.findViewById(R.id.callator_web_ad_container).setVisibility(View.VISIBLE);

            // Load url
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Remove progress bar
                    hideProgressBar();
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);

                    if (newProgress > PROGRESS_THRESHOLD) {
                        // Remove progress bar
                        hideProgressBar();
                    }

                }
            });

            webView.loadUrl(adUrl);

            // Fallback that hides the bar even when the page never passes the threshold or
            // finishes loading.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressBar();
                }
            }, TIMEOUT_MS);
        }
    }

    /**
     * Looks the bar up on every call and tolerates a missing activity or view, because the delayed
     * runnable can fire after the fragment has left its activity.
     */
    private void hideProgressBar() {
        final Activity currentActivity = getActivity();
        if (currentActivity != null) {
            View progress = currentActivity.findViewById(R.id.callator_browser_progress_bar);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }

}
