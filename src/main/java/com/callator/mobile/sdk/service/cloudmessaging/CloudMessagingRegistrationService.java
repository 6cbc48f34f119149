/*
 * Sends the stored push token to the subscriber backend to finish cloud messaging registration,
 * driven by a saved state string. finalizeRegistrationIfNeeded reads that state: for
 * "UNINITIALIZED" it asks the host application to supply its token again, and for "GOT_TOKEN" it
 * enqueues this service. onHandleWorkImpl then posts a "GCM" channel edit with the token, but only
 * for a logged-in user whose subscriber and app UUIDs are both set and whose state is still
 * "GOT_TOKEN". On success it moves the state to "COMPLETE", after which neither method does
 * anything more.
 */
package com.callator.mobile.sdk.service.cloudmessaging;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.callator.mobile.configuration.AppConfiguration;
import com.callator.mobile.sdk.HostApplication;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.dao.AdSystemSettingsDao;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.service.subscriber.SubscriberUpdateDetails;
import com.callator.mobile.sdk.service.subscriber.SubscriberUpdateDetailsEdits;
import com.callator.mobile.sdk.service.subscriber.SubscriberUpdateHelper;
import com.callator.mobile.sdk.utils.PersistanceService;
import com.callator.mobile.service.CallatorJobIntentService;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.utils.log.Logger;

public class CloudMessagingRegistrationService extends CallatorJobIntentService {

    private static final String TAG = "CloudMessagingRegistrationIntentService";

    /**
     * A settings read failure counts as logged out, so the job skips registration instead of
     * failing.
     */
    private boolean isUserLoggedIn(PersistanceService persistenceService) {
        boolean isLoggedIn = false;
        try {
            isLoggedIn = persistenceService.isUserLogged();
        } catch (SettingsException e) {
            // ignore
        }

        return isLoggedIn;
    }

    /**
     * Asks host app to re-send the currently existing cloud messaging token, if the saved
     * registration state is UNINITIALIZED.
     *
     * Or, if the token was obtained but registration is not complete yet, this method starts this service.
     */
    public static void finalizeRegistrationIfNeeded(Context context, AdSystemSettingsDao settingsDao) {
        // check if registration never happened, if we never got a token

        try {
            // The state is read again in the else-if, and a SettingsException from either read
            // ends the method with no action.
            if ("UNINITIALIZED".equals(settingsDao.getCloudMessagingRegistrationState())) {
                // uninitialized
                Logger.d(TAG, "finalizeRegistrationIfNeeded: GM registration state is uninitialized");
                HostApplication hostApp = CallatorService.getHostApplication();

                if (hostApp != null) {
                    Logger.d(TAG, "finalizeRegistrationIfNeeded: Asking host app to call us with the existing token");
                    // Only the host's callback can move the state past "UNINITIALIZED"; this
                    // method stores nothing itself.
                    hostApp.onExistingPushTokenRequired();
                } else {
                    // Without a host interface nothing is retried here; the next call to this
                    // method checks again.
                    Logger.d(TAG, "finalizeRegistrationIfNeeded: Host app interface was not supplied");
                }
            } else if ("GOT_TOKEN".equals(settingsDao.getCloudMessagingRegistrationState())) {
                // we got the token, but registration is not complete yet, send the udpate
                Logger.d(TAG, "Got CM token, but registration is not complete yet. Attempting to finalize.");
                // The intent carries no extras because onHandleWorkImpl takes everything it needs
                // from stored settings.
                Intent intent = new Intent(context, CloudMessagingRegistrationService.class);
                CallatorJobIntentService.enqueueWork(39, intent, CloudMessagingRegistrationService.class);
            }
        } catch (SettingsException e) {
            // ignore
        }
    }

    @Override
    public void onHandleWorkImpl(Intent intent) {
        AdSystemSettingsDao adSystemSettingsDao = new AdSystemSettingsDao(this);

        // Check if user is logged in, if not then there's no reason to continue processing
        PersistanceService persistanceService = new PersistanceService(this);
        boolean isLoggedIn = isUserLoggedIn(persistanceService);

        if (isLoggedIn) {
            SubscriberSettingsDao settingsDao = new SubscriberSettingsDao(this);

            try {
                String subscriberId = settingsDao.getSubscriberUuid();
                String appUuid = settingsDao.getAppUuid();

                // Both UUIDs are needed: the app UUID fills the subscriber URL format, and both
                // are passed to the update call.
                if (TextUtils.isEmpty(subscriberId) || TextUtils.isEmpty(appUuid)) {
                    Logger.d(TAG, "UUIDs not set. Skipping CM registration.");
                } else {
                    try {
                        String identityTokenUrl = AppConfiguration.getInstance().getString("url_identity_get_bearer_token");
                        String identitySecret = AppConfiguration.getInstance().getString("identity_secret");
                        String subscriberUrlFormat = AppConfiguration.getInstance().getString("subscriber_url_format");

                        String registrationState = adSystemSettingsDao.getCloudMessagingRegistrationState();

                        // The state is read again here instead of being trusted from enqueue time,
                        // so a job that runs after registration has completed sends nothing.
                        if ("GOT_TOKEN".equals(registrationState)) {

                            // complete the registration by sending the token. note this only happens if a token has been found

                            String subscriberUpdateUrl = String.format(subscriberUrlFormat, appUuid);
                            String regToken = adSystemSettingsDao.getCloudMessagingToken();

                            Logger.d(TAG, "sendUpdateToServer: sending cm token");

                            SubscriberUpdateDetails subscriberUpdate = new SubscriberUpdateDetails();
                            SubscriberUpdateDetailsEdits edits = new SubscriberUpdateDetailsEdits();
                            // The edits object is nested inside the update, so Gson serializes it
                            // as a field of the update body.
                            subscriberUpdate.edits = edits;

                            edits.pushChannel = "GCM";
                            edits.pushToken = regToken;

                            String updateString = new Gson().toJson(subscriberUpdate);

                            Transport transport = new Transport(this);

                            boolean successfulUpdate = SubscriberUpdateHelper.sendUpdateToServer(transport, identityTokenUrl, identitySecret, subscriberUpdateUrl, subscriberId, appUuid, updateString);

                            // On failure the state stays "GOT_TOKEN", so a later
                            // finalizeRegistrationIfNeeded call enqueues this job again.
                            if (successfulUpdate) {
                                adSystemSettingsDao.setCloudMessagingRegistrationState("COMPLETE");
                                Logger.d(TAG, "CM token has been sent to the backend");
                            }
                        }
                    } catch (Exception ex) {
                        // Config lookup, network and settings errors are only logged and the state
                        // is left unchanged, so a later run can retry.
                        Logger.logException(ex);
                    }
                }
            } catch (SettingsException e) {
                // Ignore
            }

        } else {
            // Even with a token saved, nothing is sent until the user logs in and the job runs
            // again.
            Logger.d(TAG, "User is not logged in. Skipping CM registration.");
        }
    }
}
