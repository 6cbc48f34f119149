package com.callator.mobile.sdk.fragments.landing;

import android.content.Context;

import com.callator.mobile.sdk.fragments.FullScreenFragment;
import com.callator.mobile.sdk.fragments.FullScreenFragmentInfo;

/** Shown after registration: it has nothing to show, so it closes its screen. */
public class LandingFragment extends FullScreenFragment {

    @Override
    public void onResume() {
        super.onResume();
        // getActivity() is null once the fragment is detached; finish is then skipped.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public FullScreenFragmentInfo getFragmentInfo(Context applicationContext) {
        // Default info: action bar and menu shown, no title.
        return new FullScreenFragmentInfo();
    }
}
