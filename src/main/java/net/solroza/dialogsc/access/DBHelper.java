/*
 * Keeps string name/value pairs in one SQLite table, with each name and value passed through
 * cipher.a before it is written and each read value passed through cipher.b. The constructor
 * registers the instance in DbUtils.database, so static callers share it. Saving upserts by name,
 * reads and deletes match on the transformed name, and clearing empties the table. An upgrade from
 * version 1 rewrites the old rows through cipher.a and adds a marker row.
 */
package net.solroza.dialogsc.access;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.el173.enigma.cipher.Engine;

import org.json.JSONException;

public class DBHelper extends SQLiteOpenHelper {

  public static final String DATABASE_NAME = "MyDialog.db";

  /**
   * Raising this runs onUpgrade on existing installs; only an old version of 1 has a migration
   * step.
   */
  private static final int DATABASE_VERSION = 2;

  public static final String TABLE_NAME = "myd";
  public static final String COLUMN_ID = "id";
  public static final String COLUMN_NAME = "name";
  public static final String COLUMN_VALUE = "value";

  public static final String KEY_IS_LOGGED_IN = "isLoggedIn";

  /**
   * The name column has no UNIQUE constraint, so one row per name is kept only by saveValue's
   * subquery, not by the schema.
   */
  public static final String CREATE_TABLE_SQL =
      "CREATE TABLE IF NOT EXISTS "
          + TABLE_NAME
          + "( "
          + COLUMN_ID
          + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + COLUMN_NAME
          + " TEXT, "
          + COLUMN_VALUE
          + " TEXT )";

  public Engine cipher;

  public DBHelper(Context context) {

    super(context, DATABASE_NAME, null, DATABASE_VERSION);

    // The static field is overwritten, so the most recently constructed helper becomes the shared
    // one.
    DbUtils.database = this;
    cipher = new Engine();
  }

  public boolean saveValue(String name, String value) throws Exception {

    // encrypting name and value
    name = cipher.a(name);
    value = cipher.a(value);

    SQLiteDatabase db = this.getWritableDatabase();

    try {

      // The subquery supplies the id of the row that already has this name, so REPLACE overwrites
      // that row; for a new name it yields NULL and AUTOINCREMENT assigns a fresh id. Saving "a"
      // twice therefore creates row 1 and then rewrites row 1.
      db.execSQL(
          "INSERT OR REPLACE INTO "
              + TABLE_NAME
              + " ("
              + COLUMN_ID
              + ", "
              + COLUMN_NAME
              + ", "
              + COLUMN_VALUE
              + ") VALUES "
              + "((SELECT "
              + COLUMN_ID
              + " FROM "
              + TABLE_NAME
              + " WHERE "
              + COLUMN_NAME
              + " = ? ), ?, ?);",
          new String[] {name, name, value});
      return true;

    } catch (Exception e) {

      e.toString();

      // Rethrown, so the caller decides whether the failure is reported.
      throw e;
    }
  }

  public boolean clearAll() throws Exception {

    SQLiteDatabase db = getWritableDatabase();

    // The delete runs in a transaction; VACUUM comes after endTransaction because SQLite refuses
    // to VACUUM inside one.
    db.beginTransaction();

    try {

      db.execSQL("DELETE FROM " + TABLE_NAME);

      db.setTransactionSuccessful();

    } finally {

      db.endTransaction();
    }

    db.execSQL("VACUUM");

    return true;
  }

  public String getValue(String name) throws JSONException {

    String data = null;

    // encrypting name
    name = cipher.a(name);

    SQLiteDatabase db = this.getReadableDatabase();

    String[] selectionArgs = {name};

    Cursor cursor =
        db.rawQuery(
            "SELECT "
                + COLUMN_VALUE
                + " FROM "
                + TABLE_NAME
                + " WHERE "
                + COLUMN_NAME
                + "= ?",
            selectionArgs);

    // If several rows share a name, the loop leaves data holding the last one read.
    if (cursor.moveToFirst()) {

      do {

        data = cursor.getString(0);
      } while (cursor.moveToNext());
    }

    // The cursor is closed before decoding; when no row matched, cipher.b receives null.
    cursor.close();

    return cipher.b(data);
  }

  public String getLoggedIn() throws Exception {

    try {

      String isLoggedIn = null;

      String key = cipher.a(KEY_IS_LOGGED_IN);

      SQLiteDatabase db = this.getReadableDatabase();

      Cursor cursor =
          db.rawQuery(
              "SELECT " + COLUMN_VALUE + " FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME + " = ?",
              new String[] {key});

      // Any exception here, including one from reading the cursor, is rethrown, and
      // DbUtils.isLoggedIn turns it into false.
      if (cursor != null) {

        cursor.moveToFirst();

        isLoggedIn = cursor.getString(0);

        cursor.close();

        return cipher.b(isLoggedIn);

      } else {

        return null;
      }
    } catch (Exception e) {

      e.toString();

      throw e;
    }
  }

  public boolean deleteValue(String name) throws Exception {

    name = cipher.a(name);

    SQLiteDatabase db = this.getWritableDatabase();

    String selection = COLUMN_NAME + "= ?";

    String[] selectionArgs = {name};

    // Every row with this name is deleted; the result is true only if at least one row was
    // removed.
    return db.delete(TABLE_NAME, selection, selectionArgs) > 0;
  }

  // Recreates the table and stores the existing rows in encrypted form.
  public final void migrateTable(SQLiteDatabase db) {

    try {

      Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);

      // With an empty old table nothing is dropped or recreated, and the table keeps its existing
      // layout.
      if (cursor.moveToFirst()) {

        StringBuilder builder = new StringBuilder();

        // initial value for insert query.
        builder.append("INSERT INTO " + TABLE_NAME + " ( name, value ) VALUES ");

        do {

          String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
          String value = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));

          // Each row ends with a comma, and the marker row appended afterwards closes the list:
          // two rows give "VALUES (n1, v1),(n2, v2),(marker)".
          builder = builder.append("('" + cipher.a(name) + "', ");
          builder = builder.append("'" + cipher.a(value) + "'),");

        } while (cursor.moveToNext());

        // add marker row.
        builder.append("('secureby', 'killmonger')");

        // Every row is read before the drop: a cursor reads a large table a window at a time.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // Rows are reinserted without their old ids, so AUTOINCREMENT numbers them again from the
        // start.
        db.execSQL(DBHelper.CREATE_TABLE_SQL);

        // execute insert query.
        db.execSQL(builder.toString());
      }

      cursor.close();

    } catch (Exception e) {
      // Thrown on, so the upgrade's transaction rolls back and the old table stays at version 1.
      throw new RuntimeException(e);
    }
  }

  /**
   * Fresh installs get the current schema directly and never receive the migration marker row.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {

    db.execSQL(CREATE_TABLE_SQL);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    // Any old version other than 1 falls through and leaves the table as it is.
    switch (oldVersion) {

      case 1:
        migrateTable(db);
        break;
    }
  }
}
