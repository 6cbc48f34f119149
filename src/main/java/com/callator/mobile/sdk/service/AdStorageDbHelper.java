/*
 * Defines and maintains the SQLite schema for stored ad data: survey responses, failed downloads,
 * tracking events, resources, campaign-to-resource links and CDN campaign records. The nested
 * contract interfaces hold the table and column names, which the SQL strings below are built from.
 * SQLiteOpenHelper calls onCreate for a new database, which builds the version 7 schema in one
 * pass. It calls onUpgrade for an older one, which replays only the steps above the stored
 * version, in version order. Upgrading from before version 5 also removes resource directories and
 * files from the app's files directory, which is why the helper keeps a Context.
 */
package com.callator.mobile.sdk.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callator.mobile.sdk.service.AdStorageDbHelper.AdStorageContract.CampaignResources;
import com.callator.mobile.sdk.service.AdStorageDbHelper.AdStorageContract.CdnCampaign;
import com.callator.mobile.sdk.service.AdStorageDbHelper.AdStorageContract.FailingDownload;
import com.callator.mobile.sdk.service.AdStorageDbHelper.AdStorageContract.Resources;
import com.callator.mobile.sdk.service.AdStorageDbHelper.AdStorageContract.SurveyResponse;
import com.callator.mobile.sdk.service.AdStorageDbHelper.AdStorageContract.Tracking;

import java.io.File;

/**
 * Helper for managing database.
 */
public class AdStorageDbHelper extends SQLiteOpenHelper {
    
    /**
     * Read only by deleteResourceDirectories, which needs it to find the app's files directory.
     */
    private final Context context;

    /**
     * Contracts for the database tables.
     */
    public interface AdStorageContract {

        /**
         * Contract for database table about campaign resources.
         *
         */
        public interface CampaignResources {

            /**
             * Name of the table.
             */
            static final String TABLE_NAME = "cresources";

            /** campaignId - number */
            static final String COLUMN_NAME_CAMPAIGN_ID = "campaignid";
            /** resourceId - string */
            static final String COLUMN_NAME_RESOURCE_ID = "resourceid";
            /** purpose key - string */
            static final String COLUMN_NAME_PURPOSE_KEY = "pkey";

            /** Projection array containing names of all columns of the table. */
            static final String[] PROJECTION_COLUMN_NAMES = { COLUMN_NAME_CAMPAIGN_ID,
                COLUMN_NAME_RESOURCE_ID, COLUMN_NAME_PURPOSE_KEY };
        }

        /**
         * Contract for database table about resources.
         *
         */
        public interface Resources {

            /**
             * Name of the table.
             */
            static final String TABLE_NAME = "resources";

            /** resourceId - string */
            static final String COLUMN_NAME_RESOURCE_ID = "resourceid";
            /** has ad hoc ID - number */
            static final String COLUMN_NAME_HAS_ADHOC_ID = "hasadhocid";
            /** is downloading - number */
            static final String COLUMN_NAME_IS_DOWNLOADING = "isdownloading";
            /** who downloaded the resource - number */
            static final String COLUMN_NAME_DOWNLOADED_BY = "downloadedby";
            /** date the resource became unused */
            static final String COLUMN_NAME_BECAME_UNUSED_DATE = "bunuseddate";
            /** size of the header */
            static final String COLUMN_NAME_HEADER_SIZE = "headersize";

            /** Projection array containing names of all columns of the table. */
            static final String[] PROJECTION_COLUMN_NAMES = { COLUMN_NAME_RESOURCE_ID,
                    COLUMN_NAME_HAS_ADHOC_ID, COLUMN_NAME_IS_DOWNLOADING, COLUMN_NAME_DOWNLOADED_BY,
                    COLUMN_NAME_BECAME_UNUSED_DATE, COLUMN_NAME_HEADER_SIZE };
        }

        /**
         * Contract for database table about survey responses.
         *
         */
        public interface SurveyResponse {

            /**
             * Name of the table.
             */
            static final String TABLE_NAME = "surveyresponse";

            /** Survey ID. */
            static final String COLUMN_NAME_SURVEY_ID = "surveyid";
            /** URI of the response. */
            static final String COLUMN_NAME_RESPONSE_URI = "responseuri";
            /** Assigned Response ID. */
            static final String COLUMN_NAME_RESPONSE_ID = "responseid";
            /** Correlation ID. */
            static final String COLUMN_NAME_CORRELATION_ID = "correlationid";
            /** Is the survey response partially filled? */
            static final String COLUMN_NAME_IS_PARTIAL = "ispartial";
            /** Serialized JSON object. */
            static final String COLUMN_NAME_JSON = "json";

            /** Projection array containing names of all columns of the table. */
            static final String[] ALL_COLUMN_NAMES = { COLUMN_NAME_SURVEY_ID, COLUMN_NAME_RESPONSE_URI,
                COLUMN_NAME_RESPONSE_ID, COLUMN_NAME_CORRELATION_ID, COLUMN_NAME_IS_PARTIAL,
                COLUMN_NAME_JSON };
        }

        /**
         * Contract for database table about failed downloads.
         *
         */
        public interface FailingDownload {

            /**
             * Name of the table.
             */
            static final String TABLE_NAME = "failingdownload";

            /** Primary - autoincrement failure ID */
            static final String COLUMN_NAME_FAILURE_ID = "failureid";
            /** Date of creation of the record */
            static final String COLUMN_NAME_CREATION_DATE = "creationdate";
            /** Ad data */
            static final String COLUMN_NAME_AD_DATA = "addata";

            /** Projection array containing names of all columns of the table. */
            static final String[] PROJECTION_COLUMN_NAMES = { COLUMN_NAME_FAILURE_ID,
                    COLUMN_NAME_AD_DATA };

            /** ORDER BY to read the most recently created records first. */
            static final String READ_ORDER = COLUMN_NAME_FAILURE_ID + " DESC";
        }

        /**
         * Contract for database table about tracking events.
         *
         */
        public interface Tracking {

            /**
             * Name of the table.
             */
            static final String TABLE_NAME = "tracking";

            /** Primary - autoincrement tracking ID */
            static final String COLUMN_NAME_TRACKING_ID = "trackingid";
            /** JSON data */
            static final String COLUMN_NAME_DATA = "json";
            /** Date of creation of the record */
            static final String COLUMN_NAME_CREATION_DATE = "creationdate";
            /** Correlation ID */
            static final String COLUMN_NAME_CORRELATION_ID = "correlationid";

            /** Projection array containing names of all columns of the table. */
            static final String[] PROJECTION_COLUMN_NAMES = { COLUMN_NAME_TRACKING_ID,
                COLUMN_NAME_DATA, COLUMN_NAME_CREATION_DATE, COLUMN_NAME_CORRELATION_ID };
        }

        /**
         * Contract for database table about CDN campaigns.
         */
        public interface CdnCampaign {

            /**
             * Name of the table.
             */
            static final String TABLE_NAME = "cdncampaign";

            /** ID - long number */
            static final String COLUMN_NAME_CDNCAMPAIGN_ID = "cdncampaignid";
            /** link */
            static final String COLUMN_NAME_LINK = "link";
            /** Campaign ID */
            static final String COLUMN_NAME_CID = "cid";
            /** Checksum */
            static final String COLUMN_NAME_CHECKSUM = "chk";
            /** Format of the checksum */
            static final String COLUMN_NAME_CHECKSUM_FORMAT = "chkformat";
            /** Date of creation of the record */
            static final String COLUMN_NAME_CREATION_DATE = "creationdate";
            /** Correlation ID */
            static final String COLUMN_NAME_CORRELATION_ID = "correlationid";

            /** Projection array containing names of all columns of the table. */
            static final String[] PROJECTION_COLUMN_NAMES = { COLUMN_NAME_CDNCAMPAIGN_ID,
                COLUMN_NAME_LINK, COLUMN_NAME_CID, COLUMN_NAME_CHECKSUM, COLUMN_NAME_CHECKSUM_FORMAT,
                COLUMN_NAME_CREATION_DATE, COLUMN_NAME_CORRELATION_ID };
        }
    }

    /**
     * Header size is not in CREATE_RESOURCES_TABLE; both onCreate and onUpgrade add it with this
     * ALTER, so new and upgraded databases end with the same column order, matching the Resources
     * projection where header size comes last.
     */
    private static final String ADD_HEADER_SIZE_SQL = "ALTER TABLE " + Resources.TABLE_NAME
            + " ADD COLUMN " + Resources.COLUMN_NAME_HEADER_SIZE + " INTEGER";

    /** If you increase value here (schema of the tables changes somehow), you also need to add adapters here below in onUpgrade() */
    public static final int DATABASE_VERSION = 7;

    /**
     * File name given to SQLiteOpenHelper; the database is stored under this name in the app's
     * database directory.
     */
    public static final String DATABASE_NAME = "adstorage.db";

    /**
     * Type and constraint fragments start with a space so they can be appended directly after a
     * column name.
     */
    private static final String SQL_INTEGER_TYPE = " INTEGER";
    private static final String SQL_TEXT_TYPE = " TEXT";
    private static final String SQL_BLOB_TYPE = " BLOB";
    private static final String SQL_NOT_NULL = " NOT NULL";
    private static final String SQL_COMMA = ",";

    /**
     * Response ID is the key, and ON CONFLICT REPLACE means inserting a row with an existing
     * response ID deletes the old row and stores the new one instead of failing. Correlation ID is
     * the only column that may be NULL.
     */
    private static final String CREATE_SURVEY_RESPONSE_TABLE = "CREATE TABLE "
            + SurveyResponse.TABLE_NAME
            
            + " (" + SurveyResponse.COLUMN_NAME_RESPONSE_ID + SQL_TEXT_TYPE + SQL_NOT_NULL + " PRIMARY KEY"
            + " ON CONFLICT REPLACE" // in case we get same response, we want to overwrite
            + SQL_COMMA
            
            + SurveyResponse.COLUMN_NAME_SURVEY_ID + SQL_TEXT_TYPE + SQL_NOT_NULL + SQL_COMMA
            
            + SurveyResponse.COLUMN_NAME_RESPONSE_URI + SQL_TEXT_TYPE + SQL_NOT_NULL + SQL_COMMA

            + SurveyResponse.COLUMN_NAME_CORRELATION_ID + SQL_TEXT_TYPE + SQL_COMMA

            + SurveyResponse.COLUMN_NAME_IS_PARTIAL + SQL_INTEGER_TYPE + SQL_NOT_NULL + SQL_COMMA

            + SurveyResponse.COLUMN_NAME_JSON + SQL_TEXT_TYPE + SQL_NOT_NULL
            
            + " )";

    /**
     * Index on survey ID so responses can be looked up or deleted per survey without scanning the
     * table.
     */
    private static final String CREATE_SURVEY_RESPONSE_INDEX = "CREATE INDEX " + "srv_resp_srv_id_idx"
            + " ON " + SurveyResponse.TABLE_NAME
            + " (" + SurveyResponse.COLUMN_NAME_SURVEY_ID + ")";

    /**
     * AUTOINCREMENT makes SQLite hand out failure IDs that keep increasing and are not reused
     * after deletes, so FailingDownload.READ_ORDER (failure ID descending) returns the newest
     * records first. Ad data is stored as a BLOB.
     */
    private static final String CREATE_FAILING_DOWNLOAD_TABLE = "CREATE TABLE "
            + FailingDownload.TABLE_NAME

            + " (" + FailingDownload.COLUMN_NAME_FAILURE_ID + SQL_INTEGER_TYPE + SQL_NOT_NULL
            + " PRIMARY KEY AUTOINCREMENT" + SQL_COMMA

            + FailingDownload.COLUMN_NAME_CREATION_DATE + SQL_INTEGER_TYPE + SQL_NOT_NULL
            + SQL_COMMA

            + FailingDownload.COLUMN_NAME_AD_DATA + SQL_BLOB_TYPE + SQL_NOT_NULL

            + " )";

    /**
     * Index on creation date, for queries that select or prune failed downloads by age.
     */
    private static final String CREATE_FAILING_DOWNLOAD_INDEX = "CREATE INDEX " + "srv_failing_date_idx"
            + " ON " + FailingDownload.TABLE_NAME
            + " (" + FailingDownload.COLUMN_NAME_CREATION_DATE + ")";

    /**
     * Created without the correlation ID column; ADD_TRACKING_CORRELATION_ID_SQL adds it
     * afterwards in both onCreate and onUpgrade, so it ends up as the last column either way.
     */
    private static final String CREATE_TRACKING_TABLE = "CREATE TABLE "
            + Tracking.TABLE_NAME

            + " (" + Tracking.COLUMN_NAME_TRACKING_ID + SQL_INTEGER_TYPE + SQL_NOT_NULL
            + " PRIMARY KEY AUTOINCREMENT" + SQL_COMMA

            + Tracking.COLUMN_NAME_CREATION_DATE + SQL_INTEGER_TYPE + SQL_NOT_NULL
            + SQL_COMMA

            + Tracking.COLUMN_NAME_DATA + SQL_TEXT_TYPE + SQL_NOT_NULL

            + " )";

    /**
     * Index on creation date for age-based queries on tracking events.
     */
    private static final String CREATE_TRACKING_INDEX = "CREATE INDEX " + "srv_tracking_date_idx"
            + " ON " + Tracking.TABLE_NAME
            + " (" + Tracking.COLUMN_NAME_CREATION_DATE + ")";

    /**
     * A DELETE with no WHERE clause empties the table but keeps its structure and indexes, so
     * later inserts still work.
     */
    private static final String DELETE_TRACKING_SQL = "DELETE FROM " + Tracking.TABLE_NAME;

    /**
     * The added column has no NOT NULL, so rows that already exist get NULL for the correlation
     * ID.
     */
    private static final String ADD_TRACKING_CORRELATION_ID_SQL = "ALTER TABLE "
            + Tracking.TABLE_NAME
            + " ADD COLUMN "
            + Tracking.COLUMN_NAME_CORRELATION_ID
            + " text";

    /**
     * Empties the failed-download table; only onUpgrade uses it, when moving from a version below
     * 5.
     */
    private static final String DELETE_FAILING_DOWNLOAD_SQL = "DELETE FROM "
            + FailingDownload.TABLE_NAME;

    /**
     * Resource ID is a text primary key, so each resource appears once. The became-unused date is
     * the only nullable column, and header size is added later by ALTER.
     */
    private static final String CREATE_RESOURCES_TABLE = "CREATE TABLE "
            + Resources.TABLE_NAME

            + " (" + Resources.COLUMN_NAME_RESOURCE_ID + SQL_TEXT_TYPE + SQL_NOT_NULL
            + " PRIMARY KEY" + SQL_COMMA

            + Resources.COLUMN_NAME_HAS_ADHOC_ID + SQL_INTEGER_TYPE + SQL_NOT_NULL
            + SQL_COMMA

            + Resources.COLUMN_NAME_IS_DOWNLOADING + SQL_INTEGER_TYPE + SQL_NOT_NULL
            + SQL_COMMA

            + Resources.COLUMN_NAME_DOWNLOADED_BY + SQL_INTEGER_TYPE + SQL_NOT_NULL
            + SQL_COMMA

            + Resources.COLUMN_NAME_BECAME_UNUSED_DATE + SQL_INTEGER_TYPE

            + " )";

    /**
     * The composite key on (campaign ID, resource ID) lets one resource belong to several
     * campaigns and one campaign have several resources, but each pair appears only once.
     * Inserting the same pair again fails under SQLite's default ABORT conflict handling. The
     * purpose key is not part of the key.
     */
    private static final String CREATE_CRESOURCES_TABLE = "CREATE TABLE "
            + CampaignResources.TABLE_NAME

            + " (" + CampaignResources.COLUMN_NAME_CAMPAIGN_ID + SQL_INTEGER_TYPE + SQL_NOT_NULL
            + SQL_COMMA

            + CampaignResources.COLUMN_NAME_RESOURCE_ID + SQL_TEXT_TYPE + SQL_NOT_NULL
            + SQL_COMMA

            + CampaignResources.COLUMN_NAME_PURPOSE_KEY + SQL_TEXT_TYPE + SQL_NOT_NULL
            + SQL_COMMA

            + "PRIMARY KEY (" + CampaignResources.COLUMN_NAME_CAMPAIGN_ID + SQL_COMMA
            + CampaignResources.COLUMN_NAME_RESOURCE_ID + ")" // composite key

            + " )";

    /**
     * Single-column indexes on the resources table for filtering by download state, by downloader,
     * by ad hoc ID flag and by unused date.
     */
    private static final String CREATE_RESOURCES_DOWNLOADING_INDEX = "CREATE INDEX "
            + "srv_res_is_dl_idx" + " ON " + Resources.TABLE_NAME
            + " (" + Resources.COLUMN_NAME_IS_DOWNLOADING + ")";

    private static final String CREATE_RESOURCES_DOWNLOADED_BY_INDEX = "CREATE INDEX " +
            "srv_res_dl_by_idx" + " ON " + Resources.TABLE_NAME
            + " (" + Resources.COLUMN_NAME_DOWNLOADED_BY + ")";

    private static final String CREATE_RESOURCES_ADHOC_INDEX = "CREATE INDEX " +
            "srv_res_adhoc_idx" + " ON " + Resources.TABLE_NAME
            + " (" + Resources.COLUMN_NAME_HAS_ADHOC_ID + ")";

    private static final String CREATE_RESOURCES_UNUSED_INDEX = "CREATE INDEX " +
            "srv_res_unused_idx" + " ON " + Resources.TABLE_NAME
            + " (" + Resources.COLUMN_NAME_BECAME_UNUSED_DATE + ")";

    /**
     * Indexes on the campaign-resources table, one for each column, for lookups by campaign, by
     * resource or by purpose key.
     */
    private static final String CREATE_CRESOURCES_CAMPAIGN_INDEX = "CREATE INDEX " +
            "srv_cr_campaign_id_idx" + " ON " + CampaignResources.TABLE_NAME
            + " (" + CampaignResources.COLUMN_NAME_CAMPAIGN_ID + ")";

    private static final String CREATE_CRESOURCES_RESOURCE_INDEX = "CREATE INDEX " +
            "srv_cr_resource_id_idx" + " ON " + CampaignResources.TABLE_NAME
            + " (" + CampaignResources.COLUMN_NAME_RESOURCE_ID + ")";

    private static final String CREATE_CRESOURCES_PURPOSE_INDEX = "CREATE INDEX " +
            "srv_cr_purpose_key_idx" + " ON " + CampaignResources.TABLE_NAME
            + " (" + CampaignResources.COLUMN_NAME_PURPOSE_KEY + ")";

    /**
     * CDN campaign rows get an autoincrement ID. The campaign ID (cid) is stored as TEXT, and only
     * the correlation ID may be NULL.
     */
    private static final String CREATE_CDNCAMPAIGN_TABLE = "CREATE TABLE "
            + CdnCampaign.TABLE_NAME

            + " (" + CdnCampaign.COLUMN_NAME_CDNCAMPAIGN_ID + SQL_INTEGER_TYPE + SQL_NOT_NULL
            + " PRIMARY KEY AUTOINCREMENT" + SQL_COMMA

            + CdnCampaign.COLUMN_NAME_CREATION_DATE + SQL_INTEGER_TYPE + SQL_NOT_NULL
            + SQL_COMMA

            + CdnCampaign.COLUMN_NAME_LINK + SQL_TEXT_TYPE + SQL_NOT_NULL
            + SQL_COMMA

            + CdnCampaign.COLUMN_NAME_CID + SQL_TEXT_TYPE + SQL_NOT_NULL
            + SQL_COMMA

            + CdnCampaign.COLUMN_NAME_CHECKSUM + SQL_TEXT_TYPE + SQL_NOT_NULL
            + SQL_COMMA

            + CdnCampaign.COLUMN_NAME_CHECKSUM_FORMAT + SQL_TEXT_TYPE + SQL_NOT_NULL
            + SQL_COMMA

            + CdnCampaign.COLUMN_NAME_CORRELATION_ID + SQL_TEXT_TYPE

            + " )";

    /**
     * Date index for age-based selection; the cid index below serves lookups and deletes by
     * campaign ID.
     */
    private static final String CREATE_CDNCAMPAIGN_DATE_INDEX = "CREATE INDEX " + "srv_cdncampaign_date_idx"
            + " ON " + CdnCampaign.TABLE_NAME
            + " (" + CdnCampaign.COLUMN_NAME_CREATION_DATE + ")";

    private static final String CREATE_CDNCAMPAIGN_CID_INDEX = "CREATE INDEX " + "srv_cdncampaign_cid_idx"
            + " ON " + CdnCampaign.TABLE_NAME
            + " (" + CdnCampaign.COLUMN_NAME_CID + ")";

    /**
     * SQLiteOpenHelper does not open the database here; onCreate or onUpgrade runs on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public AdStorageDbHelper(Context context) {
        // No CursorFactory is passed, so SQLite uses its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    /**
     * Adapter - if the DB is created initially in a more recent version of SDK
     *            we won't get here. Always keep structure up-to-date.
     */
    private void addHeaderSizeColumn(SQLiteDatabase db) {
        // ALTER ADD COLUMN fails if the column already exists, so each creation or upgrade path
        // must run this exactly once, and only after the resources table exists.
        db.execSQL(ADD_HEADER_SIZE_SQL);
    }

    /**
     * Adapter
     */
    private void addTrackingCorrelationColumn(SQLiteDatabase db) {
        // Must run after createTrackingTable, because the ALTER needs the tracking table to exist.
        db.execSQL(ADD_TRACKING_CORRELATION_ID_SQL);
    }

    /**
     * Creates the table first, then the index, because an index can only be built on a table that
     * already exists.
     */
    private void createSurveyResponseTable(SQLiteDatabase db) {
        db.execSQL(CREATE_SURVEY_RESPONSE_TABLE);
        db.execSQL(CREATE_SURVEY_RESPONSE_INDEX);
    }

    /**
     * Creates the failed-download table, then its creation-date index.
     */
    private void createFailingDownloadTable(SQLiteDatabase db) {
        db.execSQL(CREATE_FAILING_DOWNLOAD_TABLE);
        db.execSQL(CREATE_FAILING_DOWNLOAD_INDEX);
    }

    /**
     * Creates the tracking table without a correlation ID column; addTrackingCorrelationColumn
     * supplies it.
     */
    private void createTrackingTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TRACKING_TABLE);
        db.execSQL(CREATE_TRACKING_INDEX);
    }

    /**
     * Clears all tracking events; used by the upgrade steps for versions 3 and 6.
     */
    private void deleteTracking(SQLiteDatabase db) {
        db.execSQL(DELETE_TRACKING_SQL);
    }

    private void deleteFailingDownloads(SQLiteDatabase db) {
        db.execSQL(DELETE_FAILING_DOWNLOAD_SQL);
    }

    /**
     * Table first, then the four indexes that depend on it; header size is still missing at this
     * point.
     */
    private void createResourcesTable(SQLiteDatabase db) {
        db.execSQL(CREATE_RESOURCES_TABLE);

        db.execSQL(CREATE_RESOURCES_DOWNLOADING_INDEX);
        db.execSQL(CREATE_RESOURCES_DOWNLOADED_BY_INDEX);
        db.execSQL(CREATE_RESOURCES_ADHOC_INDEX);
        db.execSQL(CREATE_RESOURCES_UNUSED_INDEX);
    }

    /**
     * Table first, then its three indexes.
     */
    private void createCresourcesTable(SQLiteDatabase db) {
        db.execSQL(CREATE_CRESOURCES_TABLE);

        db.execSQL(CREATE_CRESOURCES_CAMPAIGN_INDEX);
        db.execSQL(CREATE_CRESOURCES_RESOURCE_INDEX);
        db.execSQL(CREATE_CRESOURCES_PURPOSE_INDEX);
    }

    /**
     * Table first, then the date and cid indexes.
     */
    private void createCdnCampaignTable(SQLiteDatabase db) {
        db.execSQL(CREATE_CDNCAMPAIGN_TABLE);

        db.execSQL(CREATE_CDNCAMPAIGN_DATE_INDEX);
        db.execSQL(CREATE_CDNCAMPAIGN_CID_INDEX);
    }

    /**
     * Versions 3 and 6 only deleted data, so a fresh database has nothing to replay for them. Each
     * ALTER comes after the CREATE of its table, so the columns end up in the same order as in an
     * upgraded database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // version 1
        createSurveyResponseTable(db);
        createFailingDownloadTable(db);
        // version 2
        createTrackingTable(db);
        // version 4
        addTrackingCorrelationColumn(db);
        // version 5
        createResourcesTable(db);
        createCresourcesTable(db);
        // version 7
        createCdnCampaignTable(db);
        // The resources table was created above, so the ALTER finds it.
        addHeaderSizeColumn(db);
    }

    /**
     * The checks are cumulative, not exclusive: every block whose threshold is above oldVersion
     * runs, in order, and newVersion is not read. For example, from version 4 the blocks for below
     * 5, 6 and 7 run, and the earlier ones are skipped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            createTrackingTable(db);
        }

        // From version 1, the tracking table was just created in the step above and is still
        // empty, so this delete removes nothing. From version 2, it clears the existing events.
        if (oldVersion < 3) {
            deleteTracking(db);
        }

        // Also needed from version 1, because the table created in the first step has no
        // correlation ID column.
        if (oldVersion < 4) {
            addTrackingCorrelationColumn(db);
        }

        // Both resource tables are new in version 5, so no rows from an older version can refer to
        // the files deleted here.
        if (oldVersion < 5) {
            deleteFailingDownloads(db); // we won't keep those from prev. version, just in case
            // Works on files, not the database, so it uses the stored Context rather than db.
            deleteResourceDirectories(); // remove previously stored resource files
            createResourcesTable(db);
            createCresourcesTable(db);
        }

        // Clears tracking events again for databases last opened at version 5.
        if (oldVersion < 6) {
            deleteTracking(db);
        }

        // For databases older than 5, the resources table was created in the block above, so the
        // header size ALTER can still run here.
        if (oldVersion < 7) {
            createCdnCampaignTable(db);
            addHeaderSizeColumn(db);
        }
    }

    /**
     * Scans only the top level of the files directory. A directory is handled only if its name
     * starts with "res_" and has another underscore after position 4. For example, for
     * "res_123_abc" the last underscore is at 7, so its contents and the directory are deleted.
     * The name is then cut to "123_abc" (7 chars, more than 5), and the files "123_abc" and
     * "123_abc_tcs.html" next to it are deleted too. A name like "res_123" has no later underscore
     * and is left alone.
     */
    private void deleteResourceDirectories() {
        File dataDir = context.getFilesDir();

        if (dataDir.exists() && dataDir.isDirectory()) {
            for (File file : dataDir.listFiles()) {
                String name = file.getName();
                if (name != null && name.startsWith("res_") && name.lastIndexOf("_") > 4) {
                    if (file.isDirectory()) {
                        // File.delete returns false for a non-empty directory, so the entries must
                        // be removed before the directory itself.
                        deleteDirectoryContents(file);
                        file.delete();

                        // Drops the four-character "res_" prefix to get the name of the matching
                        // resource file.
                        name = name.substring(4);
                        if (name != null && name.length() > 5) {
                            new File(dataDir, name).delete(); // resource file

                            // The matching file for that resource carries the same name plus the
                            // "_tcs.html" suffix.
                            name += "_tcs.html";
                            new File(dataDir, name).delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes each direct entry of dir; a subdirectory that still has contents is not removed,
     * because File.delete refuses non-empty directories.
     */
    private void deleteDirectoryContents(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(); // only one level deep
            for (File file : files) {
                file.delete();
            }
        }
    }

}
