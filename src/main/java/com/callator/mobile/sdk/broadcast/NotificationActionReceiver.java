package com.callator.mobile.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.RawAdHelper;
import com.callator.mobile.sdk.activity.AdActivity;
import com.callator.mobile.sdk.service.ad.AdTriggerContext;
import com.callator.mobile.service.AdService;
import com.callator.mobile.utils.ui.NotificationUiHelper;

/**
 * Taps on and dismissals of the SDK's notifications: an ad notification reports the click or the
 * close to the ad's life cycle; an intermediate one opens its ad.
 */
public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing action becomes empty text, so endsWith can't throw and no branch matches.
        String action = intent.getAction() == null ? "" : intent.getAction();
        Bundle state = intent.getBundleExtra(NotificationUiHelper.stateKey);
        // Actions are matched by their ending, whatever comes before ".callator.". A click or
        // removal without the state bundle reports nothing.
        if (action.endsWith(".callator.ACTION_NOTIFICATION_CLICK") && state != null) {
            RawAdHelper.reportAdClicked(context, state);
        } else if (action.endsWith(".callator.ACTION_NOTIFICATION_REMOVAL") && state != null) {
            RawAdHelper.reportAdClosed(context, state);
        } else if (action.endsWith(".callator.ACTION_INTERMEDIATE_NOTIFICATION_CLICK")) {
            AdService adService = new AdService(context);
            // When the extra is missing, -1 is passed as the campaign id.
            Ad ad = adService.getAdByCampaignId(intent.getLongExtra(NotificationUiHelper.interadKey, -1));
            if (ad != null) {
                // The intermediate notification is cancelled before the ad opens, so it doesn't
                // stay after the tap.
                NotificationUiHelper.cancelAdNotification(ad);
                AdTriggerContext triggerContext = intent.getParcelableExtra(NotificationUiHelper.triggerContextKey);
                // The trigger context is null when the intent carries none.
                AdActivity.showAdActivity(context, ad.getId(), adService.getAdCategory(ad), null, triggerContext,
                        ad.getOverlaySize(), ad.getRatio());
            }
        }
    }
}
