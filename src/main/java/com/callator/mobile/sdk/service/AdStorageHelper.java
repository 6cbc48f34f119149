/*
 * Keeps the SDK's local SQLite store of queued survey responses, tracking events, failed
 * downloads, CDN campaign records and downloaded resources, behind one shared instance that opens
 * a single writable database lazily and reuses it. Callers add rows, read them back as Bundles or
 * through a FailingRecordConverter callback, and remove them once handled. The maintain and delete
 * methods cap table sizes and drop aged rows. Every public method catches SQLiteException and
 * DbOpenException itself, so callers get a fallback value (-1, false, null, an empty list or map,
 * or nothing done) instead of an exception. Time columns hold epoch milliseconds, which the age
 * queries turn into SQLite Julian days to compare against day limits.
 */
package com.callator.mobile.sdk.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;

import com.callator.mobile.configuration.ConfigurationStore;
import com.callator.mobile.sdk.InternalEventHandler;
import com.callator.mobile.sdk.exception.DbOpenException;
import com.callator.mobile.utils.job.JobHelper;
import com.callator.mobile.utils.StringUtils;
import com.callator.mobile.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton: the private constructor and INSTANCE make all callers share the cached database field
 * and the synchronized opener.
 */
public class AdStorageHelper {

  /**
   * Number of survey responses kept after each insert; trimSurveyResponseRecords deletes every row
   * past the newest this many by ROWID.
   */
  public static final int MAX_RESPONSE_RECORD_COUNT = 50;
  private static final String TAG = "AdStorageHelper";
  /**
   * Failed downloads whose creationdate is more than this many whole days old are handed out by
   * getOldFailingRecords.
   */
  private static final int FAILING_AGE_DAYS = 5;
  /**
   * Tracking rows older than this many days are dropped by maintainTrackingRecordCount.
   */
  private static final int TRACKING_AGE_DAYS = 5;
  /**
   * Tracking rows kept by maintainTrackingRecordCount, counted from the highest ROWID down.
   */
  private static final int TRACKING_MAX_RECORD_COUNT = 100;
  /**
   * Fallback day count used when the configuration has no keep_unused_resources_for_days value.
   */
  private static final int UNUSED_RESOURCE_KEEP_DAYS = 3;
  private static final int CDN_CAMPAIGN_AGE_DAYS = 1;
  /**
   * CDN campaign rows kept by maintainCdnCampaignRecordCount before its age rule also applies.
   */
  private static final int CDN_CAMPAIGN_MAX_RECORD_COUNT = 10;
  private static final AdStorageHelper INSTANCE = new AdStorageHelper();
  /**
   * Opened on first use by getDatabase and then kept for the life of the process; stays null after
   * a failed open, so the next call tries again.
   */
  private SQLiteDatabase database;

  private AdStorageHelper() {}

  /**
   * LIMIT -1 OFFSET 50 makes the subquery return every ROWID after the newest 50, so with 53 rows
   * the three lowest ROWIDs are deleted and with 50 or fewer nothing is. Takes the database as a
   * parameter so it runs inside the caller's open transaction.
   */
  private void trimSurveyResponseRecords(final SQLiteDatabase database) {
    database.execSQL(String.format(
            "DELETE FROM %s WHERE ROWID IN (SELECT ROWID FROM %s ORDER BY ROWID DESC LIMIT -1 OFFSET %d)",
            "surveyresponse",
            "surveyresponse",
            MAX_RESPONSE_RECORD_COUNT
    ));
  }

  /**
   * Returns each cdncampaign cid parsed as a long; a cid that is null or not numeric throws
   * NumberFormatException, which is logged and that row skipped. A query failure is logged and the
   * ids gathered so far, possibly none, are returned.
   */
  private List<Long> getCdnCampaignIds(final SQLiteDatabase database) {
    final List<Long> ids = new ArrayList<Long>();
    Cursor cursor = null;
    try {
      cursor = database.query(
              "cdncampaign",
              new String[] {
                      "cid"
              },
              null,
              null,
              null,
              null,
              null,
              null
      );
      while (cursor.moveToNext()) {
        try {
          final String cidStr = cursor.getString(0);
          final long cid = Long.valueOf(cidStr);
          ids.add(cid);
        } catch (final NumberFormatException e) {
          Logger.logException(e);
        }
      }
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return ids;
  }

  public static AdStorageHelper getInstance() {
    return INSTANCE;
  }

  /**
   * Links a resource to a campaign under a lookup key in cresources. Returns true only when insert
   * produced a row id; false when insert returned -1, threw, or the database could not be opened.
   */
  public boolean addCampaignResourceRecord(final Context context, final long campaignId, final String resourceId, final String key) {
    boolean inserted = false;
    try {
      final SQLiteDatabase database = getDatabase(context);
      final ContentValues values = new ContentValues();
      values.put("campaignid", campaignId);
      values.put("resourceid", resourceId);
      values.put("pkey", key);
      // SQLiteDatabase.insert returns -1 rather than throwing for most write errors, such as a
      // constraint conflict, so both paths end with inserted false.
      inserted = (database.insert("cresources", null, values) != -1);
    } catch (SQLiteException e) {
      Logger.d(TAG, String.format("addCampaignResourceRecord(): record for %s already exists", resourceId));
      Logger.logException(e);
    } catch (final DbOpenException ignored) {}
    Logger.d(TAG, String.format("addCampaignResourceRecord(): %s inserted = %b", resourceId, inserted));
    return inserted;
  }

  /**
   * Returns the new row id, or -1 when the insert failed or the database could not be opened.
   */
  public long addCdnCampaignRecord(final Context context, final String url, final String cid, final String chk,
                                   final String chkFormat, final Date creationDate, final String correlationId) {
    long rowId = -1L;
    try {
      SQLiteDatabase database = getDatabase(context);
      final ContentValues values = new ContentValues();
      // Stored as epoch milliseconds; the age queries divide by 1000 to get Unix seconds.
      // creationDate must not be null, because the NullPointerException from getTime is not caught
      // here.
      values.put("creationdate", creationDate.getTime());
      values.put("cid", cid);
      values.put("chk", chk);
      values.put("chkformat", chkFormat);
      values.put("link", url);
      // Left out when null so the column takes its table default.
      if (correlationId != null) {
        values.put("correlationid", correlationId);
      }
      rowId = database.insert("cdncampaign", null, values);
      Logger.d(TAG, "addCdnCampaignRecord(): rowId==" + rowId);
    } catch (final SQLiteException e) {
      Logger.d(TAG, "addCdnCampaignRecord(): exception");
      Logger.logException(e);
    } catch (final DbOpenException e) {
    }
    return rowId;
  }

  /**
   * Stores the raw payload with the current time, which getOldFailingRecords later compares
   * against FAILING_AGE_DAYS; returns the new row id or -1.
   */
  public long addFailingRecord(final Context context, final byte[] data) {
    long rowId = -1L;
    try {
      SQLiteDatabase database = getDatabase(context);
      final ContentValues values = new ContentValues();
      values.put("creationdate", System.currentTimeMillis());
      values.put("addata", data);
      rowId = database.insert("failingdownload", null, values);
      Logger.d(TAG, "addFailingRecord(): rowId==" + rowId);
    } catch (final SQLiteException e) {
      Logger.d(TAG, "addFailingRecord(): exception");
      Logger.logException(e);
    } catch (final DbOpenException e) {}
    return rowId;
  }

  /**
   * Adds a resource row that starts in the downloading state and is owned by campaignId; returns
   * false when the row could not be inserted.
   */
  public boolean addResourceRecord(final Context context, final String resourceId, final boolean isAdhoc, final long campaignId) {
    boolean inserted = false;
    try {
      final SQLiteDatabase database = getDatabase(context);
      final ContentValues values = new ContentValues();
      values.put("resourceid", resourceId);
      // SQLite has no boolean type, so flags are stored as 1 or 0 and queried with =1.
      values.put("hasadhocid", isAdhoc ? 1 : 0);
      // Marks the row as still downloading, which makes it a match for deleteExclusiveResources
      // and keeps it out of the unused-resource stamping until setResourceRecordDownloadingState
      // clears the flag.
      values.put("isdownloading", 1);
      values.put("downloadedby", campaignId);
      inserted = (database.insert("resources", null, values) != -1);
    } catch (SQLiteException e) {
      Logger.d(TAG, String.format("addResourceRecord(): record fo %s already exists", resourceId));
      Logger.logException(e);
    } catch (final DbOpenException ignored) {}
    Logger.d(TAG, String.format("addResourceRecord(): %s inserted = %b", resourceId, inserted));
    return inserted;
  }

  /**
   * Queues a survey response for upload, trims the table to MAX_RESPONSE_RECORD_COUNT rows and
   * schedules SurveySubmissionService; returns true only when all of that ran inside a successful
   * transaction.
   */
  public boolean addSurveyResponse(final Context context, final Bundle responseRecord) {
    boolean inserted = false;
    Logger.d(TAG, "addSurveyResponse()");
    SQLiteDatabase database = null;
    try {
      database = getDatabase(context);
      // The transaction makes the insert and the trim commit together, so the table never holds
      // the new row without the trim having run.
      database.beginTransaction();
      final ContentValues values = new ContentValues();
      // Input keys are camelCase while the stored columns, and the Bundle built by
      // getFistSurveyResponseRecord, use lowercase names.
      values.put("surveyid", responseRecord.getString("surveyId"));
      values.put("responseid", responseRecord.getString("responseId"));
      values.put("responseuri", responseRecord.getString("responseUri"));
      String correlationId = responseRecord.getString("correlationId");
      // Both null and empty correlation ids are left out, so the column keeps its default.
      if (!TextUtils.isEmpty(correlationId)) {
        values.put("correlationid", correlationId);
      }
      values.put("ispartial", responseRecord.getBoolean("isPartial") ? 1 : 0);
      values.put("json", responseRecord.getString("json"));
      final long rowId = database.insert("surveyresponse", null, values);
      Logger.d(TAG, "addSurveyResponse(): rowId==" + rowId);
      // Only a successful insert trims, marks the transaction successful and schedules the upload;
      // after a -1 the transaction is ended without being marked and so rolls back.
      if (rowId != -1) {
        trimSurveyResponseRecords(database);
        database.setTransactionSuccessful();
        JobHelper.INSTANCE.schedule(context, SurveySubmissionService.class);
        inserted = true;
      }
    } catch (final SQLiteException e) {
      Logger.d(TAG, "addSurveyResponse(): exception");
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    } finally {
      // endTransaction commits when setTransactionSuccessful was called and rolls back otherwise;
      // it is skipped when getDatabase threw, because then no transaction was begun.
      if (database != null) {
        database.endTransaction();
      }
    }
    return inserted;
  }

  /**
   * Queues a tracking event; returns the new row id or -1. creationDate must not be null for the
   * same reason as in addCdnCampaignRecord.
   */
  public long addTrackingRecord(final Context context, final String json, final Date creationDate,
                                final String correlationId) {
    long rowId = -1L;
    try {
      SQLiteDatabase database = getDatabase(context);
      final ContentValues values = new ContentValues();
      values.put("creationdate", creationDate.getTime());
      values.put("json", json);
      if (correlationId != null) {
        values.put("correlationid", correlationId);
      }
      rowId = database.insert("tracking", null, values);
      Logger.d(TAG, "addTrackingRecord(): rowId==" + rowId);
    } catch (final SQLiteException e) {
      Logger.d(TAG, "addTrackingRecord(): exception");
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    }
    return rowId;
  }

  /**
   * Deletes every cresources link of one campaign; the id is written into the clause with %d, so
   * it is always a plain number.
   */
  public void deleteCampaignResourceRecords(final Context context, final long campaignId) {
    try {
      final SQLiteDatabase database = getDatabase(context);
      database.delete("cresources",
              String.format("%s=%d", "campaignid", campaignId), null);
    } catch (SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {}
  }

  /**
   * Finds and deletes the resource rows that belong only to this campaign and returns their ids;
   * the list is empty when nothing matched or the rows could not be removed.
   */
  public ArrayList<String> deleteExclusiveResources(final Context context, final long campaignId) {
    final ArrayList<String> exclusiveResourceIds = new ArrayList<String>();
    Cursor cursor = null;
    try {
      final SQLiteDatabase database = getDatabase(context);
      // Matches rows downloaded by this campaign that either carry an ad-hoc id or are still
      // marked downloading. For campaignId 7, a row with downloadedby=7, hasadhocid=0 and
      // isdownloading=0 does not match and is kept.
      final String selection = String.format("%s=%d AND (%s=1 OR %s=1)", "downloadedby", campaignId, "hasadhocid", "isdownloading");
      cursor = database.query("resources",
              new String[] { "resourceid" },
              selection,
              null,
              null,
              null,
              null,
              null
      );
      while (cursor.moveToNext()) {
        final String resourceId = cursor.getString(0);
        Logger.d(TAG, String.format("deleteExclusiveResources: campaignId=%d, resourceId=%s", campaignId, resourceId));
        exclusiveResourceIds.add(resourceId);
      }
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // The delete uses the same clause as the query, so it removes exactly the rows whose ids were
    // collected, unless the table changed in between.
    if (!exclusiveResourceIds.isEmpty()) {
      try {
        final SQLiteDatabase database = getDatabase(context);
        database.delete("resources",
                String.format("%s=%d AND (%s=1 OR %s=1)", "downloadedby", campaignId, "hasadhocid", "isdownloading"),
                null);
      } catch (SQLiteException e) {
        Logger.logException(e);
        // Cleared on failure so callers do not treat as gone any resource whose row is still in
        // the table.
        exclusiveResourceIds.clear();
        Logger.d(TAG, "deleteExclusiveResources: Could not delete resource records");
      } catch (final DbOpenException ignored) {
        exclusiveResourceIds.clear();
      }
    }
    return exclusiveResourceIds;
  }

  /**
   * Finds resources that have gone unused for longer than the configured number of days, deletes
   * their rows and returns their ids. Unused time is tracked in bunuseddate, which the first two
   * statements set and clear on each call before anything is selected.
   */
  public ArrayList<String> deleteExpiredUnusedResources(final Context context) {
    final ArrayList<String> unusedResourceIds = new ArrayList<String>();
    Cursor cursor = null;
    // Stamps the current time on each idle resource (isdownloading=0) that has no stamp yet and is
    // not referenced by any cresources row with a non-null campaignid. The time is taken when this
    // string is built, not when the SQL runs.
    final String setBunUsedDateSql =
            String.format("UPDATE %s SET %s=%d WHERE %s=0 AND %s IS NULL AND (SELECT COUNT(%s) FROM %s WHERE %s.%s=%s.%s)=0",
                    "resources",
                    "bunuseddate",
                    System.currentTimeMillis(),
                    "isdownloading",
                    "bunuseddate",
                    "campaignid",
                    "cresources",
                    "cresources",
                    "resourceid",
                    "resources",
                    "resourceid");
    // Clears the stamp again on each idle resource that some campaign references once more, so its
    // unused time restarts from zero if it later becomes unreferenced.
    final String resetBunUsedDateSql =
            String.format("UPDATE %s SET %s=null WHERE %s=0 AND %s IS NOT NULL AND (SELECT COUNT(%s) FROM %s WHERE %s.%s=%s.%s)>0",
                    "resources",
                    "bunuseddate",
                    "isdownloading",
                    "bunuseddate",
                    "campaignid",
                    "cresources",
                    "cresources",
                    "resourceid",
                    "resources",
                    "resourceid");
    // Converts the millisecond stamp to Unix seconds, then to a Julian day, and compares the
    // elapsed days with the limit. With the fallback of 3 days, a stamp 4.2 days old gives 4.2 > 3
    // and matches, while one 2.9 days old does not.
    final String selection =
            String.format("%s IS NOT NULL AND (julianday()-julianday(datetime(%s/1000, \"unixepoch\")))>%d",
                    "bunuseddate",
                    "bunuseddate",
                    ConfigurationStore.getInstance().getInt("keep_unused_resources_for_days", UNUSED_RESOURCE_KEEP_DAYS));
    final String query =
            String.format("SELECT %s FROM %s WHERE %s",
                    "resourceid",
                    "resources",
                    selection);
    final String deleteSql =
            String.format("DELETE FROM %s WHERE %s",
                    "resources",
                    selection);
    try {
      final SQLiteDatabase database = getDatabase(context);
      // Order matters: stamping and reset must run before the select, otherwise a resource
      // referenced again since the last call could still be picked by an old stamp.
      database.execSQL(setBunUsedDateSql);
      database.execSQL(resetBunUsedDateSql);
      cursor = database.rawQuery(query, null);
      while (cursor.moveToNext()) {
        final String resourceId = cursor.getString(0);
        Logger.d(TAG, String.format("deleteExpiredUnusedResources: Expired resource found with resourceId=%s", resourceId));
        unusedResourceIds.add(resourceId);
      }
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // Deletes only when the select found rows, reusing the same clause.
    if (!unusedResourceIds.isEmpty()) {
      try {
        final SQLiteDatabase database = getDatabase(context);
        database.execSQL(deleteSql);
      } catch (SQLiteException e) {
        Logger.logException(e);
        // Cleared on failure so callers do not treat as gone any resource whose row is still in
        // the table.
        unusedResourceIds.clear();
        Logger.d(TAG, "deleteExpiredUnusedResources: Could not delete unused resource records");
      } catch (final DbOpenException ignored) {
        unusedResourceIds.clear();
      }
    } else {
      Logger.d(TAG, "deleteExpiredUnusedResources: No unused resources found");
    }
    return unusedResourceIds;
  }

  /**
   * Returns every resourceid in the resources table, or the ids read so far when the query fails.
   */
  public ArrayList<String> getAllResources(final Context context) {
    final ArrayList<String> allResourceIds = new ArrayList<String>();
    Cursor cursor = null;
    try {
      final SQLiteDatabase database = getDatabase(context);
      cursor = database.query("resources",
              new String[]{"resourceid"},
              null,
              null,
              null,
              null,
              null,
              null);
      while (cursor.moveToNext()) {
        allResourceIds.add(cursor.getString(0));
      }
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return allResourceIds;
  }

  /**
   * Returns the pkey to resourceid pairs linked to one campaign; the map is empty when there are
   * none or on error.
   */
  public Map<String, String> getCampaignResourceMap(final Context context, final long campaignId) {
    final Map<String, String> map = new HashMap<String, String>();
    Cursor cursor = null;
    final String selection = String.format("%s=%d", "campaignid", campaignId);
    try {
      final SQLiteDatabase database = getDatabase(context);
      cursor = database.query("cresources",
              new String[]{
                      "pkey",
                      "resourceid"
              },
              selection,
              null,
              null,
              null,
              null,
              null);
      while (cursor.moveToNext()) {
        final String key = cursor.getString(0);
        final String resourceId = cursor.getString(1);
        Logger.d(TAG, String.format("getCampaignResourceMap: campaignId=%d, key=%s, resourceId=%s",
                campaignId, key, resourceId));
        // If two rows share a pkey, the one read later replaces the earlier entry.
        map.put(key, resourceId);
      }
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return map;
  }

  /**
   * Gives the failingdownload projection as text for the raw queries, in the same order as
   * PROJECTION_COLUMN_NAMES, which convertFailingRecords relies on to read the id at index 0 and
   * the payload at index 1.
   */
  protected String getFailingDownloadProjectionColumns() {
    return StringUtils.join(Arrays.asList(AdStorageDbHelper.AdStorageContract.FailingDownload.PROJECTION_COLUMN_NAMES));
  }

  /**
   * Passes the newest limit failed downloads, ordered by failureid descending, to callback, which
   * fills objects; any record the callback rejects is deleted.
   */
  public void getFailingRecords(final Context context, final FailingRecordConverter callback, final int limit, final List<?> objects) {
    Logger.d(TAG, "getFailingRecords()");
    Cursor cursor = null;
    try {
      SQLiteDatabase database = getDatabase(context);
      cursor = database.query("failingdownload",
              AdStorageDbHelper.AdStorageContract.FailingDownload.PROJECTION_COLUMN_NAMES,
              null,
              null,
              null,
              null,
              "failureid DESC",
              String.valueOf(limit));
      // Runs on the same database as the query, so rows rejected by the callback are deleted
      // before the cursor is closed in finally.
      convertFailingRecords(database, cursor, callback, objects);
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Passes every failed download except the newest limit by ROWID to callback. With 25 rows and
   * limit 20, the five lowest ROWIDs are converted; with 20 or fewer rows, none are.
   */
  public void getFailingRecordsBeyondLimit(final Context context, final FailingRecordConverter callback, final int limit, final List<?> objects) {
    Logger.d(TAG, String.format("getFailingRecordsBeyondLimit(%d)", limit));
    Cursor cursor = null;
    try {
      SQLiteDatabase database = getDatabase(context);
      final String query = String.format("SELECT %s FROM %s ORDER BY ROWID DESC LIMIT -1 OFFSET %d", getFailingDownloadProjectionColumns(), "failingdownload", limit);
      cursor = database.rawQuery(query, null);
      convertFailingRecords(database, cursor, callback, objects);
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Reads one cdncampaign row into a Bundle. The query gives no ORDER BY, so the row is whichever
   * SQLite returns first; null is returned when the table is empty or on error.
   */
  public Bundle getFistCdnCampaignRecord(final Context context) {
    Bundle record = null;
    Logger.d(TAG, "getFistCdnCampaignRecord()");
    Cursor cursor = null;
    try {
      SQLiteDatabase database = getDatabase(context);
      cursor = database.query(
              "cdncampaign",
              AdStorageDbHelper.AdStorageContract.CdnCampaign.PROJECTION_COLUMN_NAMES,
              null,
              null,
              null,
              null,
              null,
              "1"
      );
      if (cursor.moveToFirst()) {
        record = new Bundle();
        // Column indexes follow the order of CdnCampaign.PROJECTION_COLUMN_NAMES; changing that
        // array means changing these reads.
        final long id = cursor.getLong(0);
        final String url = cursor.getString(1);
        final String cid = cursor.getString(2);
        final String chk = cursor.getString(3);
        final String chkFormat = cursor.getString(4);
        final long creationDate = cursor.getLong(5);
        final String correlationId = cursor.isNull(6) ? null : cursor.getString(6);
        // removeCdnCampaignRecord reads cdncampaignid back from this Bundle to delete the row.
        record.putLong("cdncampaignid", id);
        record.putString("link", url);
        record.putString("cid", cid);
        record.putString("chk", chk);
        record.putString("chkformat", chkFormat);
        record.putLong("creationdate", creationDate);
        if (correlationId != null) {
          record.putString("correlationid", correlationId);
        }
        Logger.d(TAG, String.format("getFistCdnCampaignRecord(): id=%d, link=%s, cid=%s, chk=%s, chkFormat=%s", id, url,
                cid, chk, chkFormat));
      }
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return record;
  }

  /**
   * Reads one surveyresponse row into a Bundle with lowercase keys, or returns null when the table
   * is empty or on error. As in the CDN case, no ORDER BY is given.
   */
  public Bundle getFistSurveyResponseRecord(final Context context) {
    Bundle record = null;
    Logger.d(TAG, "getFistSurveyResponseRecord()");
    Cursor cursor = null;
    try {
      cursor = getDatabase(context).query("surveyresponse",
              AdStorageDbHelper.AdStorageContract.SurveyResponse.ALL_COLUMN_NAMES,
              null, null, null, null, null, "1");
      if (cursor.moveToFirst()) {
        record = new Bundle();
        //counter implied from COL_NAMES array order
        int counter = 0;
        // The reads must stay in step with SurveyResponse.ALL_COLUMN_NAMES: surveyid, responseuri,
        // responseid, correlationid, ispartial, json.
        final String surveyId = cursor.getString(counter++);
        final String responseUri = cursor.getString(counter++);
        final String responseId = cursor.getString(counter++);
        final String correlationId = cursor.getString(counter++);
        final int isPartial = cursor.getInt(counter++);
        final String json = cursor.getString(counter++);

        record.putString("surveyid", surveyId);
        record.putString("responseuri", responseUri);
        record.putString("responseid", responseId);
        if (!TextUtils.isEmpty(correlationId)) {
          record.putString("correlationid", correlationId);
        }
        // Returned as the stored 1 or 0, not as a boolean.
        record.putInt("ispartial", isPartial);
        record.putString("json", json);

        Logger.d(TAG, "getFistSurveyResponseRecord(): id=" + responseId);
      }
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return record;
  }

  /**
   * Reads one tracking row into a Bundle, or returns null when the table is empty or on error; no
   * ORDER BY is given.
   */
  public Bundle getFistTrackingRecord(final Context context) {
    Bundle record = null;
    Logger.d(TAG, "getFistTrackingRecord()");
    Cursor cursor = null;
    try {
      SQLiteDatabase database = getDatabase(context);
      cursor = database.query(
              "tracking",
              AdStorageDbHelper.AdStorageContract.Tracking.PROJECTION_COLUMN_NAMES,
              null,
              null,
              null,
              null,
              null,
              "1"
      );
      if (cursor.moveToFirst()) {
        record = new Bundle();
        final long id = cursor.getLong(0);
        final String json = cursor.getString(1);
        final long creationDate = cursor.getLong(2);
        final String correlationId = cursor.isNull(3) ? null : cursor.getString(3);
        // removeTrackingRecord reads trackingid back from this Bundle to delete the row.
        record.putLong("trackingid", id);
        record.putString("json", json);
        record.putLong("creationdate", creationDate);
        if (correlationId != null) {
          record.putString("correlationid", correlationId);
        }
        Logger.d(TAG, String.format("getFistTrackingRecord(): id=%d, data=%s", id, json));
      }
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return record;
  }

  /**
   * Passes failed downloads older than FAILING_AGE_DAYS to callback. A row created 6 days ago
   * gives 6 > 5 and is included; one created exactly 5 days ago is not.
   */
  public void getOldFailingRecords(final Context context, final FailingRecordConverter callback, final List<?> objects) {
    Logger.d(TAG, "getOldFailingRecords()");
    Cursor cursor = null;
    try {
      SQLiteDatabase database = getDatabase(context);
      final String query = String
          .format("SELECT %s FROM %s WHERE (julianday()-julianday(datetime(%s/1000, \"unixepoch\")))>%d", getFailingDownloadProjectionColumns(),
              "failingdownload",
              "creationdate",
              FAILING_AGE_DAYS);
      cursor = database.rawQuery(query, null);
      convertFailingRecords(database, cursor, callback, objects);
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Returns the stored header size of a resource, or 0 when there is no row, the column is null,
   * or the query fails.
   */
  public long getResourceHeaderSize(final Context context, final String resourceId) {
    long headerSize = 0L;
    Cursor cursor = null;
    try {
      final SQLiteDatabase database = getDatabase(context);
      cursor = database.query("resources",
              new String[] { "headersize" },
              String.format("%s=?", "resourceid"),
              new String[] { resourceId },
              null,
              null,
              null,
              "1");
      if (cursor.moveToFirst() && !cursor.isNull(0)) {
        headerSize = cursor.getLong(0);
      }
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    Logger.d(TAG, String.format("getResourceHeaderSize(): resourceId=%s returns %d", resourceId, headerSize));
    return headerSize;
  }

  /**
   * Looks up the resource linked to a campaign under one key; returns null when there is no link
   * or on error. The key is bound as an argument rather than formatted into the SQL.
   */
  public String getResourceIdForKey(final Context context, final long campaignId, final String key) {
    String resourceId = null;
    Cursor cursor = null;
    try {
      final SQLiteDatabase database = getDatabase(context);
      cursor = database.query("cresources",
              new String[] { "resourceid" },
              String.format("%s=%d AND %s=?", "campaignid", campaignId, "pkey"),
              new String[]{ key },
              null,
              null,
              null,
              "1");
      if (cursor.moveToFirst()) {
        resourceId = cursor.getString(0);
        Logger.d(TAG, String.format("getResourceIdForKey(): campaignId=%d, key=%s returns %s", campaignId, key, resourceId));
      }
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return resourceId;
  }

  /**
   * Reports whether any cdncampaign row has this cid; false on error as well as when none matches.
   */
  public boolean hasCdnCampaignForCampaignId(final Context context, final String campaignId) {
    boolean hasCampaignId = false;
    Cursor cursor = null;
    try {
      final SQLiteDatabase database = getDatabase(context);
      cursor = database.query("cdncampaign",
              new String[] { "cdncampaignid" },
              String.format("%s=?", "cid"),
              new String[] { String.valueOf(campaignId) },
              null,
              null,
              null,
              "1");
      if (cursor.moveToFirst() && cursor.getString(0) != null) {
        hasCampaignId = true;
      }
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    Logger.d(TAG, String.format("hasCdnCampaignForCampaignId(): campaignId=%s returns %b", campaignId, hasCampaignId));
    return hasCampaignId;
  }

  /**
   * Caps cdncampaign at CDN_CAMPAIGN_MAX_RECORD_COUNT rows, drops rows older than
   * CDN_CAMPAIGN_AGE_DAYS, and reports the cids that disappeared as a tracking event.
   */
  public void maintainCdnCampaignRecordCount(final Context context) {
    Logger.d(TAG, "maintainCdnCampaignRecordCount()");
    SQLiteDatabase database = null;
    try {
      // Opened in its own try so that a failed open skips all maintenance, including the before
      // and after snapshots.
      database = getDatabase(context);
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    }
    if (database != null) {
      try {
        final List<Long> beforeCids = getCdnCampaignIds(database);
        final String deleteRowsSql = String.format(
                "DELETE FROM %s WHERE ROWID IN (SELECT ROWID FROM %s ORDER BY ROWID DESC LIMIT -1 OFFSET %d)",
                "cdncampaign",
                "cdncampaign",
                CDN_CAMPAIGN_MAX_RECORD_COUNT
        );
        final String deleteRowsByAgeSql = String.format(
                "DELETE FROM %s WHERE (julianday()-julianday(datetime(%s/1000, \"unixepoch\")))>%d",
                "cdncampaign",
                "creationdate",
                CDN_CAMPAIGN_AGE_DAYS
        );
        // Count trimming runs first and the age rule second; a cid removed by either shows up in
        // the before/after diff.
        database.execSQL(deleteRowsSql);
        database.execSQL(deleteRowsByAgeSql);
        // A cid that disappears only because it failed to parse in one snapshot is not counted,
        // since it is skipped in both.
        final List<Long> afterCids = getCdnCampaignIds(database);
        trackDeletedCdnCampaigns(context, beforeCids, afterCids);
      } catch (final SQLiteException e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * Keeps the newest TRACKING_MAX_RECORD_COUNT tracking rows, then deletes rows older than
   * TRACKING_AGE_DAYS.
   */
  public void maintainTrackingRecordCount(final Context context) {
    Logger.d(TAG, "maintainTrackingRecordCount(): Removing records beyond limit");
    try {
      final SQLiteDatabase database = getDatabase(context);
      final String deleteRowsSql = String.format(
              "DELETE FROM %s WHERE ROWID IN (SELECT ROWID FROM %s ORDER BY ROWID DESC LIMIT -1 OFFSET %d)",
              "tracking",
              "tracking",
              TRACKING_MAX_RECORD_COUNT
      );
      database.execSQL(deleteRowsSql);
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    }
    Logger.d(TAG, "maintainTrackingRecordCount(): Removing old records");
    // A separate try, so age cleanup still runs when count trimming failed.
    try {
      final SQLiteDatabase database = getDatabase(context);
      final String deleteRowsByAgeSql = String.format(
              "DELETE FROM %s WHERE (julianday()-julianday(datetime(%s/1000, \"unixepoch\")))>%d",
              "tracking",
              "creationdate",
              TRACKING_AGE_DAYS
      );
      database.execSQL(deleteRowsByAgeSql);
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    }
  }

  /**
   * Empties the four upload queues; the resources and cresources tables are left as they are.
   */
  public void onPermanentAccountError(final Context context) {
    Logger.d(TAG, "onPermanentAccountError()");
    try {
      final SQLiteDatabase database = getDatabase(context);
      database.delete("surveyresponse", null, null);
      database.delete("failingdownload", null, null);
      database.delete("tracking", null, null);
      database.delete("cdncampaign", null, null);
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    }
  }

  /**
   * Empties the resource tables and their campaign links; the upload queues are left as they are.
   */
  public void onSubscriberChanged(final Context context) {
    Logger.d(TAG, "onSubscriberChanged()");
    try {
      final SQLiteDatabase database = getDatabase(context);
      database.delete("resources", null, null);
      database.delete("cresources", null, null);
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    }
  }

  public void removeCdnCampaignRecord(final Context context, final Bundle record) {
    Logger.d(TAG, "removeCdnCampaignRecord()");
    try {
      SQLiteDatabase database = getDatabase(context);
      // Bundle.getLong returns 0 when the key is missing, so a Bundle not built by
      // getFistCdnCampaignRecord targets id 0.
      final long id = record.getLong("cdncampaignid");
      Logger.d(TAG, "removeCdnCampaignRecord(): id=" + String.valueOf(id));
      database.delete(
              "cdncampaign",
              "cdncampaignid=?",
              new String[] { String.valueOf(id) }
      );
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    }
  }

  /**
   * Deletes the cdncampaign rows for each given cid; an empty list does nothing.
   */
  public void removeCdnCampaignRecordByCids(final Context context, final List<Long> cdnCampaignIds) {
    try {
      SQLiteDatabase database = getDatabase(context);
      for (final Long cid : cdnCampaignIds) {
        Logger.d(TAG, "removeCdnCampaignRecordByCids(): cid=" + cid);
        // Per-item try, so one failed delete is logged and the remaining cids are still processed.
        try {
          database.delete(
                  "cdncampaign",
                  "cid=?",
                  new String[] { String.valueOf(cid) }
          );
        } catch (final Exception e) {
          Logger.logException(e);
        }
      }
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    }
  }

  /**
   * Deletes one failed download by its failureid; no error when the row is already gone.
   */
  public void removeFailingRecord(final Context context, final long id) {
    Logger.d(TAG, "removeFailingRecord()");
    try {
      SQLiteDatabase database = getDatabase(context);
      database.delete(
              "failingdownload",
              "failureid=?",
              new String[] { String.valueOf(id) }
      );
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    }
  }

  /**
   * With allForSurvey true, removes every queued response of the record's survey; otherwise only
   * the one with its responseid. The record is expected to use the lowercase keys from
   * getFistSurveyResponseRecord.
   */
  public void removeSurveyResponseRecord(final Context context, final Bundle record, final boolean allForSurvey) {
    Logger.d(TAG, "removeSurveyResponseRecord()");
    try {
      SQLiteDatabase database = getDatabase(context);
      if (allForSurvey) {
        final String surveyId = record.getString("surveyid");
        Logger.d(TAG, "removeSurveyResponseRecord(): all for surveyid=" + surveyId);
        database.delete(
                "surveyresponse",
                "surveyid=?",
                new String[]{surveyId}
        );
      } else {
        final String responseId = record.getString("responseid");
        Logger.d(TAG, "removeSurveyResponseRecord(): responseid=" + responseId);
        database.delete(
                "surveyresponse",
                "responseid=?",
                new String[]{responseId}
        );
      }
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    }
  }

  public void removeTrackingRecord(final Context context, final Bundle record) {
    Logger.d(TAG, "removeTrackingRecord()");
    try {
      SQLiteDatabase database = getDatabase(context);
      // As with the CDN record, a missing trackingid key gives 0.
      final long id = record.getLong("trackingid");
      Logger.d(TAG, "removeTrackingRecord(): id=" + String.valueOf(id));
      database.delete(
              "tracking",
              "trackingid=?",
              new String[] { String.valueOf(id) }
      );
    } catch (final SQLiteException e) {
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    }
  }

  /**
   * Sets both the downloading flag and the owning campaign of an existing resource row; when no
   * row has resourceId nothing changes and only the log shows updated = false.
   */
  public void setResourceRecordDownloadingState(final Context context, final String resourceId, final boolean isDownloading, final long campaignId) {
    try {
      SQLiteDatabase database = getDatabase(context);
      final ContentValues values = new ContentValues();
      values.put("isdownloading", isDownloading ? 1 : 0);
      values.put("downloadedby", campaignId);
      int rowCount = database.update(
              "resources",
              values,
              "resourceid=?",
              new String[] { resourceId }
      );
      Logger.d(TAG, String.format("setResourceRecordDownloadingState(): %s updated = %b to %b", resourceId, rowCount > 0, isDownloading));
    } catch (final SQLiteException e) {
      Logger.d(TAG, String.format("setResourceRecordDownloadingState(): could not update %s record", resourceId));
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    }
  }

  /**
   * Stores the header size later returned by getResourceHeaderSize; an unknown resourceId updates
   * no row.
   */
  public void setResourceRecordHeaderSize(final Context context, final String resourceId, final long headerSize) {
    try {
      SQLiteDatabase database = getDatabase(context);
      final ContentValues values = new ContentValues();
      values.put("headersize", headerSize);
      int rowCount = database.update(
              "resources",
              values,
              "resourceid=?",
              new String[] { resourceId }
      );
      Logger.d(TAG, String.format("setResourceRecordHeaderSize(): %s updated = %b to %d", resourceId, rowCount > 0, headerSize));
    } catch (final SQLiteException e) {
      Logger.d(TAG, String.format("setResourceRecordHeaderSize(): could not update %s record", resourceId));
      Logger.logException(e);
    } catch (final DbOpenException ignored) {
    }
  }

  /**
   * Synchronized so concurrent first calls open the database only once. Any failure to open is
   * reported to InternalEventHandler and turned into DbOpenException; database stays null, so the
   * next call retries.
   */
  private synchronized SQLiteDatabase getDatabase(final Context context) throws DbOpenException {
    if (database == null) {
      try {
        database = new AdStorageDbHelper(context).getWritableDatabase();
      } catch (Exception e) {
        InternalEventHandler.onDbOpenError();
        throw new DbOpenException("ERR_WRITABLE_ASH");
      }
    }
    return database;
  }

  /**
   * Hands each row of cursor to callback; rows it rejects are then deleted from failingdownload in
   * one statement. Runs on the caller's cursor and leaves closing it to the caller.
   */
  private void convertFailingRecords(final SQLiteDatabase database, final Cursor cursor, final FailingRecordConverter callback, final List<?> objects) {
    final ArrayList<String> idsToRemove = new ArrayList<String>();
    while (cursor.moveToNext()) {
      final long id = cursor.getLong(0);
      final byte[] data = cursor.getBlob(1);
      Logger.d(TAG, String.format("getFailingRecords: Converting id=%d", id));
      // A false result means the stored payload could not be used, so the record is queued for
      // deletion rather than kept for a later attempt.
      final boolean result = callback.onConvertFailingRecord(id, data, objects);
      if (!result) {
        idsToRemove.add(String.valueOf(id));
      }
    }
    final int failingRecordCount = idsToRemove.size();
    if (failingRecordCount > 0) {
      final String failingRecordIds = TextUtils.join(",", idsToRemove);
      Logger.d(TAG, String.format("getFailingRecords: Could not convert IDs %s", failingRecordIds));
      if (!TextUtils.isEmpty(failingRecordIds)) {
        // The ids come from getLong, so the IN list is only digits and commas; for rejected ids 3
        // and 8 this runs DELETE FROM failingdownload WHERE failureid IN (3,8).
        final String query = String.format("DELETE FROM %s WHERE %s IN (%s)", "failingdownload", "failureid", failingRecordIds);
        database.execSQL(query);
      }
    }
  }

  /**
   * Compares the two cid snapshots and, when any cid present before is missing after, sends one
   * ad_meta_failure tracking event listing them.
   */
  private void trackDeletedCdnCampaigns(final Context context, final List<Long> beforeCids, final List<Long> afterCids) {
    final List<Long> deletedCids = new ArrayList<Long>();
    for (final Long cid : beforeCids) {
      // Any cid in the before list but not in the after list counts as deleted, whichever
      // statement removed it.
      if (!afterCids.contains(cid)) {
        Logger.d(TAG, String.format("sendTrackingEventForDeletedCdnCampaignRecords: Deleted cid: %d", cid));
        deletedCids.add(cid);
      }
    }
    if (!deletedCids.isEmpty()) {
      final String cidsString = StringUtils.join(deletedCids);
      final Bundle extras = new Bundle();
      extras.putString("cids", cidsString);
      TrackingService.track(context, "ad_meta_failure", extras);
    }
  }
}
