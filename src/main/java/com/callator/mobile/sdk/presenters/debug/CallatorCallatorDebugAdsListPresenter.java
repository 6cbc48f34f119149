package com.callator.mobile.sdk.presenters.debug;

import android.content.Context;

import com.callator.mobile.sdk.interfaces.debug.ICallatorDebugAdsListPresenter;
import com.callator.mobile.sdk.interfaces.debug.ICallatorDebugAdsListView;
import com.callator.mobile.service.AdService;

/** Shows every ad kept on the device in the debug list. */
public class CallatorCallatorDebugAdsListPresenter implements ICallatorDebugAdsListPresenter {

    public CallatorCallatorDebugAdsListPresenter(Context context, ICallatorDebugAdsListView view) {
        // The view is updated within the constructor, on the caller's thread, so the view must be
        // ready first.
        view.updateView(new AdService(context).getUnfilteredAds());
    }
}
