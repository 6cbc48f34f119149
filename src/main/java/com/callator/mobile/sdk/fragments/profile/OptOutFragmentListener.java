package com.callator.mobile.sdk.fragments.profile;

/** Hears the opt-out and favourite switches of an ad. */
public interface OptOutFragmentListener {
    void optOutCheckedChanged(boolean checked);

    void onFavoriteButtonChanged(boolean checked);
}
