package com.callator.mobile.soap.response;

import com.callator.mobile.model.ad.AdGroup;
import com.callator.mobile.model.eocrules.NumberAdRule;
import com.callator.mobile.soap.element.AdDeliveryElement;

import java.util.ArrayList;
import java.util.List;

/** The answer to getAdverts: the ads delivered, the campaigns ended, and the limits. */
public class AdvertismentsMessageResponse extends BaseSoapResponse {

    List<Integer> allowedTriggers;
    /**
     * These lists are final and filled by the handler in the answer's order. The getters return
     * the same lists, so a caller's changes show here.
     */
    final List<Long> terminatedCampaignIds = new ArrayList<Long>();
    final List<AdDeliveryElement> adDeliveries = new ArrayList<AdDeliveryElement>();
    final List<NumberAdRule> numberAdRules = new ArrayList<NumberAdRule>();
    final List<AdGroup> adGroups = new ArrayList<AdGroup>();
    /**
     * These defaults stand when the answer leaves the values out: dailyLimit 400, maxAdsRequested
     * 5, maxDailyAdsRequestCount 10.
     */
    int dailyLimit = 400;
    int maxAdsRequested = 5;
    int maxDailyAdsRequestCount = 10;

    /** The triggers the server allows; null when it filters none. */
    public List<Integer> getAllowedTriggers() {
        return allowedTriggers;
    }

    public List<Long> getTerminatedCampaignIds() {
        return terminatedCampaignIds;
    }

    public List<AdDeliveryElement> getAdDeliveries() {
        return adDeliveries;
    }

    public List<NumberAdRule> getNumberAdRules() {
        return numberAdRules;
    }

    public List<AdGroup> getAdGroups() {
        return adGroups;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    public int getMaxAdsRequested() {
        return maxAdsRequested;
    }

    public int getMaxDailyAdsRequestCount() {
        return maxDailyAdsRequestCount;
    }
}
