/*
 * Exposes a read-only ContentProvider that answers one query URI, built from the package name plus
 * a fixed suffix and path segment, with a single-row cursor describing this SDK install. The row
 * holds the manifest's Group-ID meta-data, the wrapper-notification resource flag, the SDK
 * version, the stored account status and daily ad-request limit, and a combined enabled flag. Each
 * value falls back to a default when its source is missing or throws. Insert, update and delete
 * throw IllegalArgumentException, and IdSnsContract fixes the column names and their order, which
 * the row must follow.
 */
package com.callator.mobile.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.callator.mobile.sdk.HostApplication;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.utils.PackageManagerHelper;
import com.callator.sdk.R;

public class IdSnsProvider extends ContentProvider {

    public static final String AUTHORITY_SUFFIX = ".callator.idsns";

    public static final String STATUS_URI_SEGMENT = "cc0de07a-6f0b-4cd9-8362-5051d2726b3b";

    public static final String APP_INFO_NOT_AVAILABLE_ERROR = "aina_error";

    private static final int STATUS_MATCH_CODE = 1;

    /**
     * Static, so every instance in the process shares one matcher; each onCreate registers its
     * authority into it.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private String authority;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Not supported");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalArgumentException("Not supported");
    }

    @Override
    public boolean onCreate() {
        // The authority must equal the one the provider is registered under, or no incoming URI
        // will match in query.
        authority = getContext().getPackageName() + AUTHORITY_SUFFIX;

        uriMatcher.addURI(authority, STATUS_URI_SEGMENT, STATUS_MATCH_CODE);

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI other than the single status path is rejected with IllegalArgumentException
        // instead of returning an empty cursor.
        if (uriMatcher.match(uri) != STATUS_MATCH_CODE) {
            throw new IllegalArgumentException("Not supported");
        }

        Context context = getContext();

        // Stays at this error marker when application info can't be read or has no Group-ID
        // meta-data.
        String groupId = IdSnsProvider.APP_INFO_NOT_AVAILABLE_ERROR;

        try {
            ApplicationInfo appInfo = PackageManagerHelper.getApplicationInfo(context);
            Object groupIdValue = (appInfo != null && appInfo.metaData != null)
                ? appInfo.metaData.get("Group-ID")
                : null;

            if (groupIdValue != null) {
                // String.valueOf turns numeric or boolean meta-data values into text, so the
                // column is always a string.
                groupId = String.valueOf(groupIdValue);
            }
        } catch (PackageManagerHelper.ApplicationInfoNotAvailableException e) {
            // ignore
        }

        Resources resources = context.getResources();

        boolean nSupport = resources.getBoolean(R.bool.callator_wrapper_n_enabled);

        SubscriberSettingsDao subscriberSettingsDao = new SubscriberSettingsDao(context);

        MatrixCursor cursor = new MatrixCursor(IdSnsContract.Status.ALL_COLUMN_NAMES);

        // Defaults of -1 and 10 apply if reading settings throws; if the first read throws, the
        // second is never tried, so both keep their defaults.
        int accountStatus = -1;
        int maxDailyAdsRequestCount = 10;

        try {
            accountStatus = subscriberSettingsDao.getAccountStatus();
            maxDailyAdsRequestCount = subscriberSettingsDao.getMaxDailyAdsRequestCount();
        } catch (SettingsException e) {
            // ignore
        }

        // The values must follow the order of IdSnsContract.Status.ALL_COLUMN_NAMES, and booleans
        // are stored as 1L or 0L.
        cursor.addRow(new Object[] {
            groupId,
            nSupport ? 1L : 0L,
            "5.1.0.3",
            accountStatus,
            maxDailyAdsRequestCount,
            isCallatorEnabled(resources) ? 1L : 0L
        });

        return cursor;
    }

    /**
     * Enabled only when the resource flag is true and the host application, if one is registered,
     * also reports Callator as enabled.
     */
    private boolean isCallatorEnabled(Resources resources) {
        HostApplication hostApplication = CallatorService.getHostApplication();

        return (hostApplication == null || hostApplication.isCallatorEnabled())
            && resources.getBoolean(R.bool.callator_enabled);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Not supported");
    }

    public static interface IdSnsContract {

        public static interface Status {

            String COLUMN_NAME_GROUP_ID = "gid";
            String COLUMN_NAME_IS_WRAPPER_NOTIFICATION_ENABLED = "iwne";
            String COLUMN_NAME_SDK_VERSION = "svr";
            String COLUMN_NAME_ACCOUNT_STATUS = "ast";
            String COLUMN_NAME_GET_ADS_FREQ = "gaf";
            String COLUMN_NAME_IS_CALLATOR_ENABLED = "imen";

            /**
             * Defines the cursor's column order; the row built in query relies on this exact
             * sequence.
             */
            String[] ALL_COLUMN_NAMES = new String[] {
                COLUMN_NAME_GROUP_ID,
                COLUMN_NAME_IS_WRAPPER_NOTIFICATION_ENABLED,
                COLUMN_NAME_SDK_VERSION,
                COLUMN_NAME_ACCOUNT_STATUS,
                COLUMN_NAME_GET_ADS_FREQ,
                COLUMN_NAME_IS_CALLATOR_ENABLED
            };
        }

    }

}
