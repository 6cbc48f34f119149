/*
 * SQLite storage for capture records: one table, images, in the captureStore database, every
 * column text with id as the primary key. getInstance hands out a single process-wide handler
 * built on the application context, and each data method is synchronized on it, so calls from the
 * JavaScript thread and the upload thread do not interleave. Capture objects are converted to
 * ContentValues for writes and rebuilt from cursor rows by fixed column position for reads.
 */
package net.solroza.reactnative.imageuploader.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CaptureDbHandler extends SQLiteOpenHelper {
    public static final String TAG = "CaptureDbHandler";

    /**
     * Raising this number makes onUpgrade drop and recreate the table, deleting every stored
     * capture.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "captureStore";
    public static final String TABLE_NAME = "images";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_IMAGE_FILE = "image_file";
    public static final String COLUMN_SIZE = "size";
    public static final String COLUMN_AES_KEY = "aes_key";
    public static final String COLUMN_ENCRYPTION = "encryption";
    public static final String COLUMN_IMAGE_STATUS = "image_status";
    public static final String COLUMN_NO_OF_ATTEMPTS = "no_of_attempts";

    /**
     * Filled lazily by getInstance; the constructor stays public, so code that calls it directly
     * gets a separate handler outside this cache.
     */
    public static CaptureDbHandler instance = null;

    public CaptureDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized CaptureDbHandler getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding on to an activity
            // beyond its lifetime.
            instance = new CaptureDbHandler(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column positions here are what getAllCaptures reads by index 0 to 7 through SELECT *, so
        // reordering columns changes which field each index fills.
        String CREATE_CAPTURES_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + COLUMN_ID +  " TEXT PRIMARY KEY,"
                + COLUMN_URL +  " TEXT,"
                + COLUMN_IMAGE_FILE +  " TEXT,"
                + COLUMN_SIZE +  " TEXT,"
                + COLUMN_AES_KEY +  " TEXT,"
                + COLUMN_ENCRYPTION +  " TEXT,"
                + COLUMN_IMAGE_STATUS +  " TEXT,"
                + COLUMN_NO_OF_ATTEMPTS +  " TEXT" + ")";

        db.execSQL(CREATE_CAPTURES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all rows rather than migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Creating tables again
        onCreate(db);
    }

    public synchronized void insertCapture(Capture capture) throws IOException {
        // The first open of the database runs onCreate to build the table.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, capture.getId()); // Capture ID
        values.put(COLUMN_URL, capture.getUrl()); // Capture URL
        values.put(COLUMN_IMAGE_FILE, capture.getImageFile()); // Image File
        values.put(COLUMN_SIZE, capture.getSize()); // Size
        values.put(COLUMN_AES_KEY, capture.getAesKey()); // AES Key
        values.put(COLUMN_ENCRYPTION, capture.getEncryption()); // Encryption
        values.put(COLUMN_IMAGE_STATUS, capture.getImageStatus()); // Image Status
        values.put(COLUMN_NO_OF_ATTEMPTS, capture.getNoOfAttempts()); // No of attemps

        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        // The next call reopens the connection through the helper, so closing here does not block
        // later reads or writes.
        db.close(); // Closing database connection
    }

    public synchronized void deleteCapture(Capture capture) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A missing id matches no row and deletes nothing.
        db.delete(TABLE_NAME, COLUMN_ID + " = ?",
                new String[] { capture.getId() });
        db.close();
    }

    /**
     * Returns an empty list for an empty table, but null when anything fails, so callers must
     * check for null before iterating.
     */
    public synchronized List<Capture> getAllCaptures() {
        List<Capture> captureList = new ArrayList<Capture>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Capture capture = new Capture();
                    // Indexes rely on SELECT * returning columns in the order onCreate declared
                    // them.
                    capture.setId(cursor.getString(0));
                    capture.setUrl(cursor.getString(1));
                    capture.setImageFile(cursor.getString(2));
                    capture.setSize(cursor.getString(3));
                    capture.setAesKey(cursor.getString(4));
                    capture.setEncryption(cursor.getString(5));
                    capture.setImageStatus(cursor.getString(6));
                    capture.setNoOfAttempts(cursor.getString(7));

                    captureList.add(capture);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // The finally block still closes the cursor before this null is returned.
            return null;
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e2) {
            }
        }
        return captureList;
    }

    /**
     * Returns null when no row has the id; the lookup is an exact text match on the primary key,
     * so at most one row comes back.
     */
    public synchronized Capture getCaptureById(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, // a. table
                new String[]{COLUMN_ID, COLUMN_URL,
                        COLUMN_IMAGE_FILE, COLUMN_SIZE, COLUMN_AES_KEY, COLUMN_ENCRYPTION, COLUMN_IMAGE_STATUS, COLUMN_NO_OF_ATTEMPTS}, // b.
                // column
                // names
                COLUMN_ID + "=?", // c. selections
                new String[]{id}, // d. selections
                // args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        // 3. if we got results get the first one
        if (cursor != null && cursor.moveToFirst()) {
            // Argument order matches the projection above, giving the same field mapping that
            // getAllCaptures builds through setters.
            Capture capture = new Capture(cursor.getString(0),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7));
            // 4. build Capture object
            cursor.close();

            // 5. return Capture
            return capture;
        } else {
            return null;
        }
    }

    /**
     * Counts by loading every row and asking the cursor for its size; an empty table gives 0.
     */
    public synchronized int getCount() {
        String countQuery = "SELECT * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The encryption column is not written, so it keeps its stored value; the id selects the row
     * and is never changed.
     */
    public synchronized int updateCapture(Capture capture) {
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, capture.getUrl()); // Capture URL
        values.put(COLUMN_IMAGE_FILE, capture.getImageFile()); // Image File
        values.put(COLUMN_SIZE, capture.getSize()); // Size
        values.put(COLUMN_AES_KEY, capture.getAesKey()); // AES Key
        values.put(COLUMN_IMAGE_STATUS, capture.getImageStatus()); // Image Status
        values.put(COLUMN_NO_OF_ATTEMPTS, capture.getNoOfAttempts()); // No of attempts

        // 3. updating row
        int i = db.update(TABLE_NAME, // table
                values, // column/value
                COLUMN_ID + " = ?", // selections
                new String[]{capture.getId()}); // selection args

        // Number of rows changed: 1 when the id exists, 0 when it does not, so a missing row is
        // not created here.
        return i;

    }
}
