package com.callator.mobile.sdk;

import android.os.Bundle;

import java.util.Map;

/** Callbacks of the application that embeds the SDK, handed to {@link CallatorService#init}. */
public interface HostApplication {

    /**
     * SURVEY_SUBMITTED is the only event onCallatorEvent can receive.
     */
    enum CallatorEvent {
        SURVEY_SUBMITTED
    }

    boolean isCallatorEnabled();

    boolean canAutoRegisterNow();

    void onRefreshInbox();

    void onCallatorEvent(CallatorEvent event, Bundle data);

    void onExistingPushTokenRequired();

    void onHostAppOptOut(Long campaignId);

    Map<String, String> onSupplyClientIds();

    /**
     * Unlike onHostAppOptOut, this callback gets the campaign id as a String.
     */
    Map<String, Object> onSupplySurveySubmissionAttributes(String campaignId, String humanReadableTags);
}
