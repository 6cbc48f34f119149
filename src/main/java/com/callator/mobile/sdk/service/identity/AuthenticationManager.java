package com.callator.mobile.sdk.service.identity;

import android.content.Context;
import android.text.TextUtils;

import com.callator.mobile.configuration.AppConfiguration;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.ConnectionException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.utils.AppUtils;
import com.callator.mobile.utils.log.Logger;

/**
 * Manages the access token used for authenticated requests.
 * <p>
 *   It lazy loads token data on first use.
 * <p>
 *   After basic initialization stage all tasks are executed synchronously.
 * <p>
 *   The access token is valid until it expires or is invalidated by the caller.
 */
public class AuthenticationManager {
    private final static String logTag = "AuthenticationManager";

    /**
     * Margin in milliseconds subtracted from the token lifetime, so the token is renewed slightly before it expires.
     */
    private final static long renewalMarginMillis = 1000 * 5;

    private static Context context;

    private static SubscriberSettingsDao settingsDao;
    private static Transport transport;
    /**
     * This is used only from within synchronized (AuthenticationManager.class) block.
     */
    private static AccessToken accessToken;
    private static boolean initialized;

    /**
     * Not synchronized itself; only getAccessToken calls it, under the class lock. The flag is set
     * before the work, so a settings failure below leaves it initialized without a cached token
     * read.
     */
    private static void ensureInitialized() throws SettingsException {
        if (initialized) {
            // already done
            return;
        }

        initialized = true;

        // Auth is disabled on this transport because it fetches the token itself and must not ask
        // for a token while doing so.
        transport = new Transport(context);
        transport.setAuthEnabled(false);

        settingsDao = new SubscriberSettingsDao(context);

        readPersistedAccessToken();
    }

    /**
     * Persists the current accessToken
     */
    private static void persistAccessToken() throws SettingsException {
        if (accessToken != null) {
            Logger.d(logTag, String.format("persistAccessToken: %s", accessToken.toString()));
            // A null token clears all three persisted values, with 0 as the "no expiry" marker.
            settingsDao.setAccessToken(accessToken.access_token, accessToken.token_type, accessToken.expires_at_rendered);
        } else {
            Logger.d(logTag, "persistAccessToken: Removing persisted token");
            settingsDao.setAccessToken(null, null, 0);
        }
    }

    /**
     * Reads and caches the persisted accessToken
     */
    private static void readPersistedAccessToken() throws SettingsException {
        accessToken = settingsDao.getAccessToken();
        if (accessToken != null) {
            Logger.d(logTag, String.format("readPersistedAccessToken: %s", accessToken.toString()));
        } else {
            Logger.d(logTag, "readPersistedAccessToken: No token persisted");
        }
    }

    /**
     * Returns the current Access Token if valid and renews it when it expires or is invalidated.
     * Synchronized.
     * @param callerTag helper for logging
     * @param invalidAccessToken the token that shall be considered invalid if still holding the old value here
     * @return current token
     */
    public static synchronized AccessToken getAccessToken(String callerTag, AccessToken invalidAccessToken) throws ConnectionException, SettingsException {
        if (AppUtils.isSdkDisabled()) {
            throw new ConnectionException("ER1019F");
        }

        ensureInitialized();

        boolean requestNewToken = false;

        // A token is requested when none is cached, when it is past its rendered expiry, or when
        // it equals the one the caller reports as rejected.
        if (accessToken == null) {
            requestNewToken = true;
        } else if (invalidateIfExpired(accessToken) || invalidateMatchingToken(accessToken, invalidAccessToken)) {
            requestNewToken = true;
        }

        if (requestNewToken) {
            Logger.d(logTag, String.format("getAccessToken(callerTag=%s, invalidAccessToken=%s): Forcing auth", callerTag,
                    ((invalidAccessToken == null) ? "null" : invalidAccessToken.toString())));

            String subscriberUuid = settingsDao.getSubscriberUuid();
            String appUuid = settingsDao.getAppUuid();

            // Replaces the cached token before validation, so a failed request leaves the cache
            // null and the next call retries.
            accessToken = BearerTokenClient.requestToken(
                    AppConfiguration.getInstance().getValue("url_identity_get_bearer_token"),
                    AppConfiguration.getInstance().getValue("identity_secret"),
                    subscriberUuid, appUuid, transport
            );

            if ((accessToken == null) || TextUtils.isEmpty(accessToken.access_token)) {
                Logger.d(logTag, String.format("getAccessToken(callerTag=%s, invalidAccessToken=%s): Token renewal failed", callerTag,
                        ((invalidAccessToken == null) ? "null" : invalidAccessToken.toString())));

                // Failure surfaces as a ConnectionException with message "401" whether the request
                // returned nothing or an empty token.
                accessToken = null;
                throw new ConnectionException(String.valueOf(401));
            }

            // expires_in of 0 leaves expires_at_rendered at 0, which invalidateIfExpired treats as
            // never expiring. Example: expires_in 3600 gives now + 3,600,000 - 5,000 ms.
            if (accessToken.expires_in != 0) {
                //subtract margin to ensure proper invalidation margin
                accessToken.expires_at_rendered = System.currentTimeMillis() + (accessToken.expires_in * 1000) - renewalMarginMillis;
            }

            Logger.d(logTag, String.format("getAccessToken(callerTag=%s, invalidAccessToken=%s): Token successfully renewed", callerTag,
                    ((invalidAccessToken == null) ? "null" : invalidAccessToken.toString())));

            // Persisted only after expiry is computed, so a restart reads the same expiry.
            persistAccessToken();
        } else {
            Logger.d(logTag, String.format("getAccessToken(callerTag=%s, invalidAccessToken=%s): Returning existing token", callerTag,
                    ((invalidAccessToken == null) ? "null" : invalidAccessToken.toString())));
        }

        Logger.d(logTag, String.format("getAccessToken(callerTag=%s, invalidAccessToken=%s): Returning %s", callerTag,
                ((invalidAccessToken == null) ? "null" : invalidAccessToken.toString()),
                accessToken.toString()));
        return accessToken;
    }

    /**
     * Must run before the first getAccessToken call; ensureInitialized builds the transport and
     * dao from this context.
     */
    public static void init(Context context) {
        AuthenticationManager.context = context;
    }

    /**
     * Invalidates the token if it matches the given invalid one
     * @return true if invalidated
     */
    private static boolean invalidateMatchingToken(AccessToken tokenToCheck, AccessToken invalidAccessToken) throws SettingsException {
        // Matches on both token value and type; a null value or type on the cached token never
        // matches, so the cache is kept.
        boolean invalidated = (tokenToCheck != null) && (invalidAccessToken != null)
                && (tokenToCheck.access_token != null) && tokenToCheck.access_token.equals(invalidAccessToken.access_token)
                && (tokenToCheck.token_type != null) && tokenToCheck.token_type.equals(invalidAccessToken.token_type);

        if (invalidated) {
            accessToken = null;
            persistAccessToken();
        }

        return invalidated;
    }

    /**
     * Invalidates the token if past margin
     * @return true if invalidated
     */
    private static boolean invalidateIfExpired(AccessToken tokenToCheck) throws SettingsException {
        // The check is inclusive, so a token whose rendered expiry equals the current time is
        // already treated as expired.
        boolean invalidated = (tokenToCheck != null) && (tokenToCheck.expires_at_rendered != 0)
                && (tokenToCheck.expires_at_rendered <= System.currentTimeMillis());

        if (invalidated) {
            accessToken = null;
            persistAccessToken();
        }

        return invalidated;
    }
}
