package com.callator.mobile.sdk.service;

import android.content.Context;

import com.callator.mobile.dao.AdsDao;
import com.callator.mobile.service.AdDeliveryHelper;

/** Whether a campaign pushed through the CDN is already on the device, kept or still downloading. */
public final class CdnCampaignDownloadLogic {

    private CdnCampaignDownloadLogic() {
    }

    public static boolean isExistingCampaign(Context context, AdDeliveryHelper helper, String campaignId) {
        try {
            // Surrounding spaces are allowed: " 42 " reads as 42. A null id throws
            // NullPointerException, which is not caught.
            Long cid = Long.valueOf(campaignId.trim());
            return new AdsDao(context).containsCampaign(cid) || helper.getFailingItemsCampaignIds().contains(cid);
        } catch (NumberFormatException e) {
            // An id that is not a number counts as not existing.
            return false;
        }
    }
}
