/*
 * Supplies the tracking-specific steps for AbstractServerRequestLogic. It reads stored tracking
 * records from AdStorageHelper, takes their JSON, POSTs it to the event tracking REST endpoint and
 * removes a record when the base logic asks. Responses other than 200 or 201, and connection or
 * encoding failures, become Transport.RequestException subclasses, and the base logic acts on
 * their type.
 */
package com.callator.mobile.sdk.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.callator.mobile.configuration.AppConfiguration;
import com.callator.mobile.sdk.exception.ConnectionException;
import com.callator.mobile.sdk.model.survey.error.SurveyErrorResponse;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.utils.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Logic for submitting tracking events
 */
public class TrackingSubmissionLogic extends AbstractServerRequestLogic {
    private static final String LOG_TAG = "TrackingSubmissionService";

    /**
     * A {@code Map} which maps error code from server response to a corresponding {@code RequestException}
     * {@code RequestException} will instruct SDK what to do next if there was an error in a request
     * processing
     */
    private static final HashMap<String, Class<? extends Transport.RequestException>> errorExceptionMap =
            new HashMap<String, Class<? extends Transport.RequestException>>() {
                {
                    // Two codes, authentication failure and unknown error, are transient. Most of
                    // the other codes are permanent request errors; user.not.found and
                    // error.app.sleep have their own exception types. createRequestException
                    // decides what happens for codes that are not in the map.
                    put("authentication_failed", Transport.TransientRequestException.class);
                    put("error.json.unprocessable", Transport.PermanentRequestException.class);
                    put("error.required.body.missing", Transport.PermanentRequestException.class);
                    put("error.subscriber.id.mismatch", Transport.PermanentRequestException.class);
                    put("invalid.request", Transport.PermanentRequestException.class);
                    put("user.not.found", Transport.PermanentAccountException.class);
                    put("resource.not.found", Transport.PermanentRequestException.class);
                    put("insufficient.privileges", Transport.PermanentRequestException.class);
                    put("error.unknown", Transport.TransientRequestException.class);
                    put("error.app.sleep", Transport.KillSwitchException.class);
                }
            };
    /**
     * A signer that returns its deviceId argument unchanged and ignores every other argument.
     */
    private static final Transport.RequestSigner identityErrorCallback = new Transport.RequestSigner() {
        @Override
        public String sign(String s, long l, String s1, String s2, String s3, String deviceId) {
            return deviceId;
        }
    };

    public TrackingSubmissionLogic(Context context, ServerRequestLogicListener listener) {
        super(context, listener);
    }

    @Override
    protected String getDataString(Bundle extras, Date eventTime) {
        return extras.getString("json");
    }

    @Override
    protected void executeRequest(Bundle extras, String dataString, Date eventTime) throws Transport.RequestException {
        try {
            Map<String, String> customHeaders = new HashMap<>();
            // The correlation id saved with the record is sent as an x-correlation-id header only
            // when it is present.
            String correlationId = extras.getString("correlationid");
            if (correlationId != null) {
                customHeaders.put("x-correlation-id", correlationId);
            }
            // The URL template from configuration is filled with the REST version, so the template
            // must contain exactly one format placeholder for that version.
            String urlTemplate = AppConfiguration.getInstance().getString("url_event_tracking_rest_service_format");
            String push_event_rest_version = AppConfiguration.getInstance().getValue("event_tracking_rest_version");
            String url = String.format(urlTemplate, push_event_rest_version);
            // An empty payload is sent as a null body rather than as zero bytes.
            byte[] dataBytes = TextUtils.isEmpty(dataString) ? null : dataString.getBytes("UTF-8");

            Transport.HttpResult result = mTransport.executeWithAuth(dataBytes, url, "application/json", customHeaders, "POST",
                    true, null);
            int responseCode = result.getStatusCode();
            if (responseCode != HttpURLConnection.HTTP_OK &&
                    responseCode != HttpURLConnection.HTTP_CREATED) {
                String errorCode = null;
                // The body is parsed as a JSON error response and the first error's code is used.
                // Malformed JSON, a missing errors list or an empty one leave errorCode null, and
                // that null is still passed on to createRequestException.
                try {
                    String responseData = new String(result.getBody(), "UTF-8");
                    SurveyErrorResponse surveyErrorResponse = new Gson().fromJson(responseData, SurveyErrorResponse.class);
                    if (surveyErrorResponse != null) {
                        if (surveyErrorResponse.errors != null && surveyErrorResponse.errors.size() > 0) {
                            errorCode = surveyErrorResponse.errors.get(0).code;
                        }
                    }
                } catch (JsonSyntaxException e) {
                    Logger.logException(e);
                } catch (UnsupportedEncodingException e) {
                    Logger.logException(e);
                }
                Logger.debug(LOG_TAG, String.format("Error handling for respc:%d, errc:%s", responseCode, errorCode));

                throw mAdDeliveryHelper.createRequestException(errorExceptionMap, errorCode);
            }

            Logger.debug(LOG_TAG, "Successful request");

        } catch (UnsupportedEncodingException e) {
            Logger.logException(e);
            Logger.debug(getTag(), "Can't decode dataString, invalid item");
            throw new Transport.PermanentRequestException();
        } catch (ConnectionException e) {
            // An authentication failure skips the backoff and raises the retry-later exception.
            // Any other connection problem is reported as transient.
            if (e.isAuthFailure()) {
                Logger.debug(LOG_TAG, "Auth did not work out. Skipping backoff-retry, will try next time...");
                throw new Transport.TransientRetryLaterRequestException();
            } else {
                Logger.debug(LOG_TAG, "Connectivity problem, let's try later...");
                throw new Transport.TransientRequestException();
            }
        }
    }

    @Override
    protected Bundle getNextRecord(AdStorageHelper adStorage, Context context) {

        return adStorage.getFistTrackingRecord(context);
    }

    @Override
    protected void removeRecord(Context context, AdStorageHelper adStorage, Bundle extras, boolean isRisen) {
        // Deletes the record identified by its Bundle; isRisen is not consulted.
        adStorage.removeTrackingRecord(context, extras);
    }

    @Override
    protected String getTag() {
        return LOG_TAG;
    }
}
