/*
 * Uploads stored survey responses. It supplies the record hooks that AbstractServerRequestLogic
 * calls (next record, data string, removal), plus executeRequest. executeRequest PUTs a record's
 * JSON to a URL built from a configured base, the record's response URI and its response id. A 200
 * or 201 counts as success. Any other status is mapped, by the first error code in the response
 * body, to a RequestException type through ERROR_EXCEPTIONS. Connection failures become transient
 * exceptions, and bad encoding or an unbuildable URL becomes a permanent one.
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
import com.callator.mobile.soap.Transport.HttpResult;
import com.callator.mobile.soap.Transport.KillSwitchException;
import com.callator.mobile.soap.Transport.PermanentAccountException;
import com.callator.mobile.soap.Transport.PermanentParentException;
import com.callator.mobile.soap.Transport.PermanentRequestException;
import com.callator.mobile.soap.Transport.RequestException;
import com.callator.mobile.soap.Transport.RequestSigner;
import com.callator.mobile.soap.Transport.ReregisterWithCounterException;
import com.callator.mobile.soap.Transport.TransientRequestException;
import com.callator.mobile.soap.Transport.TransientRetryLaterRequestException;
import com.callator.mobile.utils.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SurveySubmissionLogic extends AbstractServerRequestLogic {

    public static final String PROP_URL_SURVEY_RESPONSE_BASE = "url_survey_response_base";

    private static final String TAG = "SurveySubmissionService";
    /**
     * createRequestException receives this table and the first error code of a failed response.
     * Codes not listed here, and a null code, are passed to it too.
     */
    private static final HashMap<String,Class<? extends RequestException>> ERROR_EXCEPTIONS = new HashMap<String,Class<? extends RequestException>>() {{
        put("error.survey.instance.not.found", PermanentParentException.class);
        put("error.unauthorized.token.expired", TransientRequestException.class);
        put("error.unauthorized.token.device.mismatch", PermanentAccountException.class);
        put("error.resource.access.denied", PermanentRequestException.class);
        put("error.survey.response.not.processed", TransientRequestException.class);
        put("error.survey.invalid.question.ids", PermanentRequestException.class);
        put("error.survey.invalid.answer", PermanentRequestException.class);
        put("error.authentication.token.failure", ReregisterWithCounterException.class);
        put("error.app.sleep", KillSwitchException.class);
    }};

    private static final RequestSigner AUTH_HEADER_BUILDER = new RequestSigner() {
        @Override
        public String sign(String accountId, long sessionId, String productProviderId, String serviceKey, String deviceAlias, String token) {
            // For example, provider "p", key "k", alias "d" and token "t" give: CALLATOR_DEVICE_V1
            // credential="p/k/d/survey", token="t".
            return String.format("CALLATOR_DEVICE_V1 credential=\"%s/%s/%s/survey\", token=\"%s\"", productProviderId, serviceKey, deviceAlias, token);
        }
    };

    public SurveySubmissionLogic(Context context, ServerRequestLogicListener listener) {
        super(context, listener);
    }

    private String buildPath(String... segments) {
        String trimmed;
        String path = null;

        for (String segment: segments) {
            trimmed = trimSlashes(segment);
            if (TextUtils.isEmpty(trimmed))
                throw new IllegalArgumentException();

            if (path == null) {
                path = trimmed;
            } else {
                path += "/" + trimmed;
            }
        }

        // Reached only when no segments are passed.
        if (path == null)
            throw new IllegalArgumentException();

        return path;
    }

    @Override
    protected void executeRequest(Bundle record, String dataString, Date ts) throws RequestException {

        Map<String, String> headers = new HashMap<String, String>();
        // The correlation header is added only when the record has a non-empty id.
        String correlationId = record.getString("correlationid");
        if (!TextUtils.isEmpty(correlationId))
            headers.put("x-correlation-id", correlationId);

        String responseUri = record.getString("responseuri");
        String httpMethod = "PUT";

        String responseId = record.getString("responseid");
        try {
            // An empty or null data string sends no body.
            byte[] data = TextUtils.isEmpty(dataString) ? null : dataString.getBytes("UTF-8");
            // If the base property, responseuri or responseid is missing, buildPath throws before
            // any request is made.
            final HttpResult result = mTransport.executeWithAuth(
                    data, buildPath(AppConfiguration.getInstance().getProperty(PROP_URL_SURVEY_RESPONSE_BASE), responseUri, responseId),
                    "application/json", headers, httpMethod, true, null);

            // backend returns either 200 or 201 on success
            final int sc = result.getStatusCode();
            // Any other status, including other 2xx codes, goes down the error path.
            final boolean isSuccessResponse = (200 == sc || 201 == sc);
            if (!isSuccessResponse) {
                String errorCode = null;
                try {
                    // If the body cannot be parsed, errorCode stays null and is still passed on to
                    // build the exception.
                    String json = new String(result.getBody(), "UTF-8");
                    SurveyErrorResponse errorResponse = new Gson().fromJson(json, SurveyErrorResponse.class);
                    if(errorResponse != null) {
                        if (errorResponse.errors != null && errorResponse.errors.size() > 0) {
                            errorCode = errorResponse.errors.get(0).code;
                        }
                    }
                } catch (JsonSyntaxException ex) {
                    Logger.logException(ex);
                } catch (UnsupportedEncodingException ex) {
                    Logger.logException(ex);
                }
                Logger.d(TAG, String.format("Error handling for respc:%d, errc:%s", sc, errorCode));
                // The exception thrown here leaves the method, because the catches below do not
                // handle RequestException.
                throw mAdDeliveryHelper.createRequestException(ERROR_EXCEPTIONS, errorCode);
            } else {
                Logger.d(TAG, "Successful request");
            }

        } catch (UnsupportedEncodingException ex){
            Logger.logException(ex);
            Logger.d(getTag(), "Can't decode dataString, invalid item");
            // A record whose data cannot be encoded is treated as permanently unusable.
            throw new PermanentRequestException();

        } catch (ConnectionException ex) {
            // An auth failure is thrown as a retry-later exception rather than a plain transient
            // one.
            if (ex.isAuthFailure()) {
                Logger.d(TAG, "Auth did not work out. Skipping backoff-retry, will try next time...");
                throw new TransientRetryLaterRequestException();
            }
            Logger.d(TAG, "Connectivity problem, let's try later...");
            throw new TransientRequestException();

        } catch (IllegalArgumentException e) {
            // Caught from buildPath when a path segment is missing or empty.
            Logger.d(TAG, "Unable to create response URI, invalid item");
            throw new PermanentRequestException();
        }
    }

    @Override
    protected String getDataString(Bundle record, Date ts) {
        return record.getString("json");
    }

    @Override
    protected Bundle getNextRecord(AdStorageHelper helper, Context context) {
        return helper.getFistSurveyResponseRecord(context);
    }

    @Override
    protected void removeRecord(Context context, AdStorageHelper helper, Bundle record, boolean isTransient) {
        helper.removeSurveyResponseRecord(context, record, isTransient);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Removes at most one slash at each end, and only while the string is longer than one
     * character. For example, "//a//" becomes "/a/", and "/" stays "/". Null or empty input comes
     * back unchanged.
     */
    private String trimSlashes(String suffix){
        if (!TextUtils.isEmpty(suffix)) {
            // remove prefix "/" if any.
            int length = suffix.length();
            if (length > 1 && suffix.startsWith("/")) {
                suffix = suffix.substring(1);
            }

            // remove trailing "/" if any.
            length = suffix.length();
            if (length > 1 && suffix.endsWith("/")) {
                suffix = suffix.substring(0, length - 1);
            }
        }
        return suffix;
    }
}
