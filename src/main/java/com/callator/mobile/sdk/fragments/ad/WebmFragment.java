/*
 * Plays a video ad in a full-screen fragment with no action bar, and closes when playback ends or
 * cancel is tapped. showWebm can arrive before or after onViewCreated: it always stores the URL,
 * but starts playback only once viewCreated is true, and onViewCreated replays a stored URL. The
 * VideoView work is posted to the UI thread. Both the completion listener and the cancel button
 * call notifyCloseMeRequest.
 */
package com.callator.mobile.sdk.fragments.ad;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.callator.mobile.sdk.fragments.FullScreenFragment;
import com.callator.mobile.sdk.fragments.FullScreenFragmentInfo;
import com.callator.sdk.R;

public class WebmFragment extends FullScreenFragment {

    private static final String TAG = "com.callator.mobile.sdk.fragments.ad.WebmFragment";

    private ImageButton cancelButton;
    /**
     * Set in onViewCreated and never reset here; volatile so a showWebm call on another thread
     * sees it.
     */
    private volatile boolean viewCreated = false;
    /**
     * Last URL given to showWebm. It is not cleared after playback, so it is still set on a later
     * onViewCreated.
     */
    private volatile String pendingWebmUrl = null;


    @Override
    public FullScreenFragmentInfo getFragmentInfo(final Context ctx) {
        FullScreenFragmentInfo info = new FullScreenFragmentInfo();
        info.setActionBarVisible(false);
        return info;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.callator_fragment_ad;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewCreated = true;

        // The favourite button lives in the activity's layout rather than this fragment's view, so
        // it is looked up through the activity.
        View favouritesButton = getActivity().findViewById(R.id.callator_favourite_button);
        favouritesButton.setVisibility(View.GONE);

        cancelButton = (ImageButton) view.findViewById(R.id.callator_cancel_ad);

        setupCancelButton();


        // Plays a URL that showWebm received before the view existed.
        if (pendingWebmUrl != null) {
            showWebm(pendingWebmUrl);
        }
    }

    /**
     * Plays the given video; if the view is not created yet, the url is kept
     * and played once it is.
     */
    public void showWebm(final String webmUrl) {

        // Stored before the viewCreated check so that an early call is not lost.
        pendingWebmUrl = webmUrl;

        if (!viewCreated) {
            return;
        }

        // The video view is touched on the main thread, whichever thread calls.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final VideoView vv = (VideoView)getActivity().findViewById(R.id.callator_video_ad);
                vv.setVideoURI(Uri.parse(webmUrl));
                vv.start();
                vv.setVisibility(View.VISIBLE);
                vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Reaching the end of the video closes the ad just as the cancel button
                        // does.
                        notifyCloseMeRequest();
                    }
                });
            }
        });
    }



    private void setupCancelButton() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyCloseMeRequest();
            }
        });
    }


}
