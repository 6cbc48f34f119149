package com.callator.mobile.service;

import android.content.Context;

import com.callator.mobile.dao.AdsDao;
import com.callator.mobile.model.Ad;

/** Removes what belonged to the subscriber who was logged out: the ads and their files. */
public class LogoutHelper {

    public void clearData(Context context) {
        AdsDao adsDao = new AdsDao(context);
        // The stored ads are removed first. The delivery and display state is reset only after
        // them.
        adsDao.removeAds(adsDao.getUnfilteredAds());
        new AdDeliveryHelper(context).onSubscriberChanged();
        AdDisplayHelper.reset();
    }
}
