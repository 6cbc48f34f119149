package com.callator.mobile.sdk.fragments.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.callator.mobile.sdk.fragments.FullScreenFragment;
import com.callator.mobile.sdk.fragments.FullScreenFragmentInfo;
import com.callator.sdk.R;

/**
 * Fragment for viewing animated gifs inline.
 */
public class AnimatedGifFragment extends FullScreenFragment {

    /**
     * Tag.
     */
    private static final String TAG = AnimatedGifFragment.class.getName();

    @Override
    public FullScreenFragmentInfo getFragmentInfo(final Context context) {
        FullScreenFragmentInfo info = new FullScreenFragmentInfo();
        info.setActionBarVisible(false);
        return info;
    }

    /**
     * Cancel button.
     */
    private ImageButton cancelButton;


    // When fragment is first shown we need to wait for the view creation request from the
    // activity before displaying the gif
    private volatile boolean viewCreated = false;
    /**
     * Both fields are volatile, so a request made before the view exists is seen once
     * onViewCreated runs.
     */
    private volatile String pendingGif = null;

    @Override
    protected int getLayoutId() {
        return R.layout.callator_fragment_ad;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // This must be set before the pending check below, or a queued gif would be stored again
        // and never shown.
        viewCreated = true;

        // Hide parent's UI controls that are not needed here, such as 'favourite' button
        getActivity().findViewById(R.id.callator_favourite_button).setVisibility(View.GONE);

        cancelButton = (ImageButton) view.findViewById(R.id.callator_cancel_ad);
        bindCancelButton();

        if (pendingGif != null) {
            // Perform show
            showAnimatedGif(pendingGif);
        }

    }

    /**
     * Load the named gif from res/raw.
     *
     * @param gif Name of gif in res/raw.
     */
    public void showAnimatedGif(String gif) {

        // Delay execution until view has been created
        pendingGif = gif;
        // The name is always stored first. Before the view exists it is only queued, and
        // onViewCreated replays it.
        if (!viewCreated) {
            return;
        }

        WebView web = (WebView) getActivity().findViewById(R.id.callator_web_ad);
        web.clearCache(false);

        String WEB_VIEW_DATA = String.format("file:///android_res/raw/%s", gif);

        // Scale the image width by the screen width and density
        Display aDisplay = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        aDisplay.getMetrics(metrics);
        double pixelWidth = metrics.widthPixels;
        double density = metrics.densityDpi;
        // The width is scaled by 155/densityDpi. For example, 1080 px at 480 dpi gives 1080 × 155
        // / 480 = 348.75, truncated to 348.
        double imageUnadjustedWidthPixels = pixelWidth * (155.0/density);

        String data = "<html><head><meta name=\"viewport\" content=\"width=\"device-width\";\"/></head><body style=\"text-align: center; background-color: black; vertical-align: middle; margin:0px; padding:0px;\">";
        data = data + "<img src = \"" + WEB_VIEW_DATA + "\" width=\"" + (int)(imageUnadjustedWidthPixels) + "\"/>";
        data = data + "</body></html>";

        // Set scroll bar rendering and visibility
        web.getSettings().setLoadWithOverviewMode(false);
        web.getSettings().setUseWideViewPort(false);
        web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        web.getSettings().setJavaScriptEnabled(true);
        web.setScrollbarFadingEnabled(false);

        web.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
        web.setVisibility(View.VISIBLE);

    }

    /**
     * Bind cancel button.
     */
    private void bindCancelButton() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Closing is delegated to the parent fragment's close request rather than
                // finishing the activity here.
                notifyCloseMeRequest();
            }
        });
    }
}
