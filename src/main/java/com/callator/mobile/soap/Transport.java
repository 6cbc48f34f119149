/*
 * Sends HTTP requests to the service with a shared set of identifying headers, and returns the
 * status, headers and body. Calls run in layers: postRequest and executeWithRetry call
 * executeWithAuth, which calls doRequest once, or twice when the service answers 401 and
 * authentication is enabled. doRequest builds the headers, writes the request body, and then
 * either hands the response stream to a handler or reads the whole body into memory. The
 * subscriber and app UUIDs are static and shared by every instance, while the timeout and the
 * authentication flag belong to each instance. The class also formats UTC timestamps and builds
 * signed request bodies from the stored subscriber settings.
 */
package com.callator.mobile.soap;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.callator.mobile.configuration.AppConfiguration;
import com.callator.mobile.model.AdvertisingInfo;
import com.callator.mobile.sdk.HostApplication;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.ConnectionException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.exception.SimCardException;
import com.callator.mobile.sdk.service.identity.AccessToken;
import com.callator.mobile.sdk.service.identity.AuthenticationManager;
import com.callator.mobile.sdk.utils.PackageManagerHelper;
import com.callator.mobile.sdk.utils.SdkConfiguration;
import com.callator.mobile.service.SignatureGenerator;
import com.callator.mobile.utils.AdvertisingInfoProvider;
import com.callator.mobile.utils.AppUtils;
import com.callator.mobile.utils.DeviceInfo;
import com.callator.mobile.utils.HeaderEncryptor;
import com.callator.mobile.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * HTTP POST to the Web Service
 */
@SuppressWarnings("deprecation")
public final class Transport {
    private static final String TAG = Transport.class.getName();

    /**
     * Put in front of each key supplied by the host application, so a key "foo" is sent as header
     * "x-app-foo".
     */
    private static final String APP_HEADER_PREFIX                   = "x-app-";
    private static final String HEADER_APP_ID                       = "App-ID";
    private static final String HEADER_GROUP_ID                     = "Group-ID";
    private static final String HEADER_CLIENT_VERSION               = "client-version";
    private static final String HEADER_SDK_VERSION                  = "sdk-version";
    private static final String HEADER_CONFIG_VERSION               = "config-version";

    private static final String HEADER_SUBSCRIBER_UUID              = "x-callator-subscriber-uuid";
    private static final String HEADER_APP_UUID                     = "x-callator-app-uuid";

    /**
     * Static and shared by every Transport. Once a flag is true, doRequest keeps the cached value
     * and never reads the DAO again, even if that value is null.
     */
    private static volatile boolean subscriberUuidLoaded            = false;
    private static volatile boolean appUuidLoaded                   = false;
    /**
     * The placeholder is never sent, because doRequest loads the real value from the DAO before
     * its first use unless a setter has already stored one.
     */
    private static volatile String subscriberUuid                   = "N/A";
    private static volatile String appUuid                          = "N/A";

    private static final String HEADER_ADVERTISING_UUID = "advertising-uuid";

    private static final String HEADER_SHARDING = "x-callator-sharding";

    public static final int ONE_HOUR_SECONDS = 60 * 60;

    /**
     * With these limits nextBackoffDelay sleeps 5000, 10000 and 20000 ms, and then reports -1 once
     * the doubled delay of 40000 is above 20000.
     */
    public static final int INITIAL_BACKOFF_MS = 1000 * 5;
    public static final int MAX_BACKOFF_MS = 1000 * 20;

    public static final int MAX_RETRIES = 5;

    /**
     * The trailing 'Z' is a literal, so the pattern is only correct because formatTimestamp forces
     * the UTC time zone.
     */
    public static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final String HEADER_ACCEPT                        = "Accept";
    public static final String HEADER_ACCEPT_LANGUAGE               = "Accept-Language";
    public static final String HEADER_CORRELATION_ID                = "x-correlation-id";
    public static final String HEADER_PUSH_REF                      = "x-callator-push-ref";
    public static final String HEADER_CAMPAIGN_IDS                  = "x-callator-campaign-ids";
    public static final String HEADER_AUTHORIZATION                 = "Authorization";
    public static final String HEADER_LOCATION                      = "Location";
    public static final String HEADER_RANGE                         = "Range";


    /**
     * Builds an open-ended byte range, so 1024 gives "bytes=1024-", which asks for everything from
     * offset 1024 onward.
     */
    public static final String RANGE_BYTES_FORMAT = "bytes=%d-";

    public static final String MIME_JSON                            = "application/json";

    public static final String HEADER_FILE_SIZE     = "X-Callator-FileSize";

    /**
     * HttpURLConnection has no named constant for status 308, so it is defined here.
     */
    public static final int HTTP_PERMANENT_REDIRECT = 308;

    private final Context context;
    private final SignatureGenerator requestSigner;
    private final SubscriberSettingsDao subscriberSettingsDao;
    private final String sdkVersion;
    private final String configVersion;

    /**
     * The config version joins the configuration id and revision with an underscore, so id "abc"
     * with revision 7 gives "abc_7". It is computed once per instance.
     */
    public Transport(final Context context) {
        this.context = context;
        this.requestSigner = new SignatureGenerator();
        this.subscriberSettingsDao = new SubscriberSettingsDao(context);
        this.sdkVersion = "5.1.0.3";
        this.configVersion = String.format("%s_%s", AppConfiguration.getInstance().getConfigId(), AppConfiguration.getInstance().getConfigRevision());
    }

    /**
     * A new SimpleDateFormat is made on each call because SimpleDateFormat is not thread-safe and
     * this method is static.
     */
    public static String formatTimestamp(final Date date) {
        final SimpleDateFormat sdf = new SimpleDateFormat(ISO_DATE_FORMAT, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(date);
    }

    /**
     * Setting the loaded flag stops doRequest from replacing this value with the one stored in the
     * DAO. A null value stops the app UUID header from being sent.
     */
    public static void setAppUuid(final String appUuid) {
        Transport.appUuid = appUuid;
        Transport.appUuidLoaded = true;
    }

    /**
     * Sleeps for the given delay and returns twice that value, or returns -1 when the delay is
     * above MAX_BACKOFF_MS or the sleep is interrupted. Callers treat -1 as the signal to stop
     * retrying.
     */
    public int nextBackoffDelay(final int backoffMs) {
        int backoffMsNext = -1;

        if (backoffMs <= MAX_BACKOFF_MS) {
            Logger.debug(TAG, "Transient error, sleeping for " + backoffMs + "ms");
            try {
                Thread.sleep(backoffMs);
                backoffMsNext = backoffMs * 2;
            } catch (final InterruptedException ie) {
                Logger.debug(TAG, "Backoff retry sleep got interrupted");
                Logger.logException(ie);
            }
        } else {
            Logger.debug(TAG, "Backoff retry did not work out");
        }

        return backoffMsNext;
    }

    /**
     * Works the same way as setAppUuid: the value is shared by all instances and is not reloaded
     * from the DAO once set.
     */
    public static void setSubscriberUuid(final String subscriberUuid) {
        Transport.subscriberUuid = subscriberUuid;
        Transport.subscriberUuidLoaded = true;
    }

    /**
     * Uses the XML content type with UTF-8 and no extra headers, and is reachable only from this
     * package.
     */
    byte[] post(final byte[] request, final String urlAddress) throws ConnectionException {
        return postWithContentType(request, urlAddress, "text/xml;charset=UTF-8");
    }

    public byte[] postWithContentType(byte[] request, String urlAddress, String contentType) throws ConnectionException {
        return postRequest(request, urlAddress, contentType, new HashMap<String,String>());
    }

    /**
     * traceBackOnErrorResponse is false, so doRequest already throws on any non-200 status except
     * 401 with authentication enabled. A 401 that is still there after the token retry is turned
     * into an exception here, so callers only ever get the body of a 200 response.
     */
    public byte[] postRequest(byte[] request, String urlAddress, String contentType, Map<String,String> customHeaders) throws ConnectionException {
        final HttpResult result = executeWithAuth(request, urlAddress, contentType, customHeaders, "POST", false, null);
        if (result.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new ConnectionException("Connection problem. Response Code : " + result.getStatusCode());
        }
        return result.getBody();
    }

    /**
     * Repeats executeWithAuth while the subscriber is activated and not killed, sleeping 5, 10 and
     * then 20 seconds between failures. It returns the first result that does not throw, even a
     * non-200 one. It returns null when settings cannot be read or when no attempt succeeds before
     * giving up.
     */
    public HttpResult executeWithRetry(byte[] request, String urlAddress, String contentType, Map<String,String> customHeaders, final String method,
                                       final boolean traceBackOnErrorResponse, final ResponseStreamHandler streamHandler)
    {
        HttpResult result = null;
        try {
            int backoffMs = INITIAL_BACKOFF_MS;
            while (subscriberSettingsDao.isActivatedAndNotKilled()) {
                try {
                    Logger.debug(TAG, "Executing request...");
                    result = executeWithAuth(request, urlAddress, contentType, customHeaders, method, traceBackOnErrorResponse, streamHandler);
                    Logger.debug(TAG, "Request successfully executed.");
                    return result;

                } catch (final ConnectionException e) {
                    Logger.logException(e);
                    // An auth failure ends the loop at once. The result returned is whatever an
                    // earlier iteration left, which is null here, since any earlier success would
                    // already have returned.
                    if (e.isAuthFailure()) {
                        Logger.debug(TAG, "Auth did not work out, skipping backoff-retry");
                        return result;
                    }
                }
                // sleep if we still have time to live
                if (subscriberSettingsDao.isActivatedAndNotKilled()) {
                    // The activation state is checked again before sleeping, so a subscriber that
                    // was deactivated during the request does not wait through a pointless delay.
                    backoffMs = nextBackoffDelay(backoffMs);
                    if (backoffMs == -1) {
                        return result;
                    }
                }
            }
        } catch (SettingsException e) {
            // settings could not be read; give up
        }

        return result;
    }    
    
    /**
     * Throws before any network activity when the configuration is flagged as broken. When
     * authentication is enabled it sends the cached token, and on a 401 it asks for a token once
     * more, passing the rejected one, and repeats the request a single time. The second result is
     * returned whatever its status.
     */
    public HttpResult executeWithAuth(byte[] request, String urlAddress, String contentType, Map<String,String> customHeaders, String method, boolean traceBackOnErrorResponse, 
            ResponseStreamHandler streamHandler) throws ConnectionException {
        
        if (AppUtils.isConfigBroken()) {
            throw new ConnectionException("ER1019F");
        }
        
        try {
            AccessToken oldToken = null;
            if (authEnabled) {
                oldToken = AuthenticationManager.getAccessToken(urlAddress, null);
            }
            HttpResult result = doRequest(oldToken, request, urlAddress, contentType, customHeaders, method, traceBackOnErrorResponse, streamHandler);
            if (authEnabled &&
                    (result.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                // The token request can change the configuration state, so the broken-config check
                // is repeated before the second request.
                final AccessToken token = AuthenticationManager.getAccessToken(urlAddress, oldToken);
                if (AppUtils.isConfigBroken()) {
                    throw new ConnectionException("ER1019F");
                }
                result = doRequest(token, request, urlAddress, contentType, customHeaders, method, traceBackOnErrorResponse, streamHandler);
            }
            return result;
        }
        catch (SettingsException e) {
            throw new ConnectionException("ERR_SETTINGS");
        }
    }

    /**
     * Gathers the version and id headers first and fails with ConnectionException if package or
     * application info is missing. It then opens the connection, sets the headers, writes the
     * body, and reads or streams the response. The finally block closes both streams and
     * disconnects on every path.
     */
    private HttpResult doRequest(
            AccessToken token, byte[] request, String urlAddress, String contentType, 
            Map<String,String> customHeaders, final String method,
            final boolean traceBackOnErrorResponse, 
            final ResponseStreamHandler streamHandler) throws ConnectionException {
        String versionName;
        
        try {
            versionName = PackageManagerHelper.getPackageInfo().versionName;
        } catch (final PackageManagerHelper.PackageInfoNotAvailableException e1) {
            Logger.logException(e1);
            throw new ConnectionException("Connection problem - Package info not available");
        }
        
        // used for validate App id and Group id in request header
        final SdkConfiguration conf = new SdkConfiguration();
        final String appId;
        final String groupId;
        try {
            appId = conf.getAppId();
            groupId = conf.getGroupId();
        } catch (final PackageManagerHelper.ApplicationInfoNotAvailableException e1) {
            Logger.logException(e1);
            throw new ConnectionException("Connection problem - Application info not available");
        }

        OutputStream outputStream = null;
        InputStream inputStream = null;
        byte[] data = null;
        HttpURLConnection connection = null;

        // A null request means no body is written and output is never enabled, as for a GET.
        boolean usePostStream = request != null;

        try {
            Logger.info(TAG, urlAddress);
            final URL url = new URL(urlAddress);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            connection.setRequestMethod(method);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            // Asks for the connection to be closed after this exchange instead of kept open for
            // reuse.
            connection.setRequestProperty("Connection", "close");
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            // to avoid forcesed gzip encoding
            connection.setRequestProperty("Accept-Encoding","identity");

            connection.setRequestProperty(HEADER_APP_ID, appId);
            connection.setRequestProperty(HEADER_GROUP_ID, groupId);
            connection.setRequestProperty(HEADER_CLIENT_VERSION, versionName);
            connection.setRequestProperty(HEADER_SDK_VERSION, sdkVersion);
            connection.setRequestProperty(HEADER_CONFIG_VERSION, configVersion);

            if (token != null) {
                final String authorization = token.token_type + " " + token.access_token;
                Logger.debug(TAG, String.format("Auth header: %s=%s ***", HEADER_AUTHORIZATION, token.token_type));
                connection.setRequestProperty(HEADER_AUTHORIZATION, authorization);
            }

            // The UUIDs are read from the DAO lazily, on the first request of any instance. Later
            // requests reuse the static values.
            if (!subscriberUuidLoaded) {
                Transport.subscriberUuid = subscriberSettingsDao.getSubscriberUuid();
                Transport.subscriberUuidLoaded = true;
            }

            if (!appUuidLoaded) {
                Transport.appUuid = subscriberSettingsDao.getAppUuid();
                Transport.appUuidLoaded = true;
            }

            // A null UUID leaves its header out rather than sending an empty value.
            if (subscriberUuid != null) {
                connection.setRequestProperty(HEADER_SUBSCRIBER_UUID, subscriberUuid);
            }

            if (appUuid != null) {
                connection.setRequestProperty(HEADER_APP_UUID, appUuid);
            }

            final String sharding = DeviceInfo.getSharding();
            if (!TextUtils.isEmpty(sharding)) {
                connection.setRequestProperty(HEADER_SHARDING, sharding);
            }

            final AdvertisingInfo advertisingInfo = AdvertisingInfoProvider.getAdvertisingInfo(this.context);
            if (advertisingInfo.isAvailable()) {
                connection.setRequestProperty(HEADER_ADVERTISING_UUID, advertisingInfo.getAdvertisingId());
            }

            // set custom headers
            if (customHeaders != null) {
                // Custom headers are set after the standard ones, so a custom header with the same
                // name replaces the earlier value, because setRequestProperty overwrites.
                for (Iterator iterator = customHeaders.keySet().iterator(); iterator.hasNext();) {
                    final String name = (String) iterator.next();
                    final String value = customHeaders.get(name);
                    Logger.debug(TAG, String.format("Custom callaTor header: %s=%s", name, value));
                    connection.setRequestProperty(name, value);
                }
            }

            // add app cliend ids
            final HostApplication hostApplication = CallatorService.getHostApplication();
            if (hostApplication != null) {
                Map<String, String> appHeaders = hostApplication.onSupplyClientIds();
                if (appHeaders != null && !appHeaders.isEmpty()) {
                    for (Iterator iterator = appHeaders.keySet().iterator(); iterator.hasNext();) {
                        final String key = (String) iterator.next();
                        final String appValue = appHeaders.get(key);
                        if (appValue != null) {
                            // Host application headers are set last, so they can override both
                            // standard and custom headers of the same name. Only the value is
                            // passed through HeaderEncryptor, and the header name stays readable.
                            final String headerName = APP_HEADER_PREFIX + key;
                            final String headerValue = HeaderEncryptor.encrypt(headerName, appValue);
                            Logger.debug(TAG, String.format("Custom host app header: %s=%s (encrypted to %s)", headerName, appValue, headerValue));
                            connection.setRequestProperty(headerName, headerValue);
                        }
                    }
                }
            }
            
            connection.setUseCaches(false);

            if (usePostStream) {
                connection.setDoOutput(true);
                // The exact body length is declared up front, so the body is streamed without
                // buffering and must be exactly request.length bytes long.
                connection.setFixedLengthStreamingMode(request.length);
                
                outputStream = connection.getOutputStream();
                outputStream.write(request);
                outputStream.close();
            }
            connection.connect();

            final int code = connection.getResponseCode();
            Logger.info(TAG, "Status Line Code: " + code);
            Logger.info(TAG, "Status Line Message: " + connection.getResponseMessage());
            final Map<String, List<String>> headers = connection.getHeaderFields();
            
            // Only 200 counts as success. Other statuses pass on to the body reading only when the
            // caller asked for error bodies, or when the status is 401 with authentication
            // enabled, so that executeWithAuth can retry with a new token.
            final boolean success = (200 == code);
            final boolean authError = authEnabled && (HttpURLConnection.HTTP_UNAUTHORIZED == code);
            if (!success && !traceBackOnErrorResponse && !authError) {
                throw new ConnectionException("Connection problem." + (connection == null ? "" : " Response Code : " + code));
            }

            // prefer the error stream if there is one, otherwise read the input stream.
            inputStream = connection.getErrorStream();
            boolean isErrorStream = false;
            
            // getErrorStream is non-null when the server sent an error body. Its bytes are always
            // read into the result instead of being given to the stream handler.
            if (inputStream != null) {
                Logger.info(TAG, "Error stream");
                isErrorStream = true;
            } else {
                Logger.info(TAG, "Data stream");
                inputStream = connection.getInputStream();
            }

            // Read the data as byte array.
            final int contentLength = connection.getContentLength();
            // The handler has to consume the stream inside onResponse, because the finally block
            // closes it as soon as this method returns. The result it gets back has a null body.
            if ( streamHandler != null && !isErrorStream) {
                streamHandler.onResponse(code, contentLength, inputStream, headers);
                return new HttpResult(null, code, headers);
            }
            
            // When the length is known, exactly contentLength bytes are allocated and filled by
            // repeated reads. For example, a length of 5000 might arrive as reads of 4096 and then
            // 904.
            if (contentLength > 0) {
                Logger.info(TAG, "Length of content.. [" + contentLength + "]");

                // We know how much to expect.
                data = new byte[contentLength];

                int numread = 0;
                int acc = 0;
                int offset = 0;
                while (acc < contentLength) {
                    numread = 0;
                    if (inputStream != null) {
                        numread = inputStream.read(data, offset, contentLength - acc);
                    }

                    // If the stream ends early, the loop stops and the rest of the array stays
                    // zero-filled, so the body keeps its declared length.
                    if (-1 == numread) {
                        break;
                    }

                    acc += numread;
                    offset += numread;
                }
            } else {

                // We can't know how much we need to read in advance.
                // Let it be 1000 bytes in this case.
                final int size = 1000;

                // A length of 0 or -1 (unknown) falls here, and the stream is read in 1000-byte
                // chunks until end of stream, whatever its size.
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final byte[] buffer = new byte[size];

                while (true) {
                    final int rc = inputStream.read(buffer, 0, buffer.length);
                    if (rc == -1) {
                        break;
                    }

                    baos.write(buffer, 0, rc);
                }

                baos.flush();

                data = baos.toByteArray();
            }
            return new HttpResult(data, code, headers);
        } catch (final IOException e) {
            // messageOf keeps the text readable when the exception has no message, giving
            // "Connection problem. -null".
            throw new ConnectionException("Connection problem. -" + messageOf(e));
        } catch (final SecurityException ex) {
            throw new ConnectionException("Security problem. -" + messageOf(ex));
        }
        catch (SettingsException e) {
            throw new ConnectionException("ERR_SETTINGS");
        } finally {
            
            // free streams
            if (outputStream != null) {
                // Closing here again is harmless after the earlier close. Close failures are only
                // logged, so they never replace the result or the exception already in flight.
                try {
                    outputStream.close();
                } catch (Exception e) {
                    Logger.warn(TAG, messageOf(e));
                }
            }            
            if (inputStream != null) {

                try {
                    inputStream.close();
                } catch (Exception e) {
                    Logger.warn(TAG, messageOf(e));
                }
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Logger.warn(TAG, messageOf(e));
                }
            }
        }
    }

    /**
     * Returns the literal "null" for a missing exception or message, so string concatenation never
     * produces an unexpected result.
     */
    private String messageOf(final Exception e) {
        return (e == null || e.getMessage() == null) ? "null" : e.getMessage();
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Used for both the connect and the read timeout. setTimeoutMillis changes only requests made
     * afterwards on this instance.
     */
    private int timeoutMillis = 30 * 1000;

    /**
     * Signs with the same Date that is formatted into the body, so the timestamp the server sees
     * matches the one used for the signature. Unlike doRequest, it reads the UUIDs straight from
     * the DAO instead of using the static cache, and any settings or SIM failure is passed on to
     * the caller.
     */
    public String buildSignedBody(final RequestSigner signer, final Date date) throws SettingsException, SimCardException
    {
        final String clientToken = subscriberSettingsDao.getClientToken();
        final String signature = this.requestSigner.generate(subscriberSettingsDao.getAppUuid(), clientToken, null, date);

        return signer.sign(
                subscriberSettingsDao.getSubscriberId(),
                subscriberSettingsDao.getDeviceId(),
                subscriberSettingsDao.getSubscriberUuid(),
                subscriberSettingsDao.getAppUuid(),
                formatTimestamp(date),
                signature
        );
    }

    /**
     * Implementations turn the stored subscriber identifiers, the UTC timestamp and the computed
     * signature into the request body text.
     */
    public interface RequestSigner {
        public String sign(
                final String subscriberId,
                final long deviceId,
                final String subscriberUuid,
                final String appUuid,
                final String dateIso8601,
                final String signature
                );
    }

    /**
     * All subclasses are checked exceptions with no fields, so callers can catch the abstract base
     * or tell the cases apart by type alone.
     */
    public abstract static class RequestException extends Exception {}
    public static class TransientRequestException extends RequestException {}
    public static class TransientRetryLaterRequestException extends RequestException
    {}
    public static class PermanentRequestException extends RequestException {}
    public static class PermanentParentException extends RequestException {}
    public static class PermanentAccountException extends RequestException {}
    public static class ReregisterWithCounterException extends RequestException {}
    public static class KillSwitchException extends RequestException {}

    /**
     * An inner, non-static class, so each instance is tied to a Transport. The body is null when a
     * stream handler consumed the response.
     */
    public class HttpResult {

        final byte[] body;
        final int statusCode;
        private final Map<String, List<String>> headers;

        public HttpResult(byte[] body, int statusCode, Map<String, List<String>> headers) {
            this.body = body;
            this.statusCode = statusCode;
            this.headers = headers;
        }

        public byte[] getBody() {
            return body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public Map<String, List<String>> getHeaders() {
            return headers;
        }

    }


    /**
     * onResponse gets only the normal response stream, never the error stream, and may throw
     * ConnectionException, which doRequest passes on to its caller.
     */
    public interface ResponseStreamHandler {
        void onResponse(final int statusCode, int contentLength, InputStream stream, Map<String, List<String>> headers)
                throws ConnectionException;
        boolean isStreaming();
    }
    
    /**
     * Defaults to true. Turning it off skips fetching tokens and the second attempt on 401, and
     * makes doRequest treat a 401 as an ordinary failure.
     */
    private boolean authEnabled = true;
    
    public void setAuthEnabled(final boolean authEnabled) {
        this.authEnabled = authEnabled;
    }
    
    public boolean isAuthEnabled() {
        return this.authEnabled;
    }


}
