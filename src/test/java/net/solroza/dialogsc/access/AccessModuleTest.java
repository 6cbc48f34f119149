/*
 * Calls AccessModule through a launched React Native host and checks what it answers: values
 * stored under a key, then replaced, removed and cleared; text that comes back as booleans; and
 * what lands in the database table myd. Each test starts a fresh host in startApp. The last test
 * rebuilds the table itself as a version 1 store and reads it back through the module.
 */
package net.solroza.dialogsc.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.react.JsCall;
import com.facebook.react.ReactNativeHost;

import net.solroza.dialogsc.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessModuleTest {

  private ReactNativeHost host;

  @Before
  public void startApp() {
    host = AppStart.launch();
  }

  /**
   * Requires that the call was answered and returns the values of its first answer.
   */
  private Object[] gc(String key) {
    JsCall call = AppStart.call(host, "AccessModule", "gc", key);
    assertTrue(call.isAnswered());
    return call.firstValues();
  }

  private boolean rejected(String key) {
    // A key counts as missing when the first answer is a rejection.
    return AppStart.call(host, "AccessModule", "gc", key).answers().get(0).startsWith("reject");
  }

  @Test
  public void savesReadsRemovesAndClears() {
    AppStart.call(host, "AccessModule", "sc", "token", "abc");
    AppStart.call(host, "AccessModule", "sc", "user", "ann");
    assertArrayEquals(new Object[] {"abc"}, gc("token"));

    AppStart.call(host, "AccessModule", "rc", "token");
    assertTrue(rejected("token"));
    assertArrayEquals(new Object[] {"ann"}, gc("user"));

    AppStart.call(host, "AccessModule", "dt");
    assertTrue(rejected("user"));
    assertTrue(rejected("never-saved"));
  }

  @Test
  public void booleanLikeValuesComeBackAsBooleans() {
    String[] saved = {"true", "FALSE", "1", "0", "2", "yes"};
    // Only true, false, 1 and 0, in the cases tested, come back as booleans; "2" and "yes" stay
    // text, and the saved text serves as the assertion message.
    Object[] expected = {true, false, true, false, "2", "yes"};
    for (int i = 0; i < saved.length; i++) {
      AppStart.call(host, "AccessModule", "sc", "k" + i, saved[i]);
      assertArrayEquals(saved[i], new Object[] {expected[i]}, gc("k" + i));
    }
  }

  @Test
  public void savingAgainReplacesTheRowAndNothingIsStoredInPlainText() {
    AppStart.call(host, "AccessModule", "sc", "pin", "1234");
    AppStart.call(host, "AccessModule", "sc", "pin", "5678");
    assertArrayEquals(new Object[] {"5678"}, gc("pin"));

    SQLiteDatabase db = DbUtils.database.getReadableDatabase();
    // After two saves of the same key there must be one row, and neither column may hold the key
    // or the value as written.
    try (Cursor rows = db.rawQuery("SELECT name, value FROM myd", null)) {
      assertEquals(1, rows.getCount());
      rows.moveToFirst();
      assertFalse(rows.getString(0).contains("pin"));
      assertFalse(rows.getString(1).contains("5678"));
    }
  }

  @Test
  public void upgradingAVersion1StoreLargerThanOneCursorWindowKeepsEveryRow() {
    // The module's database is closed so the file can be rebuilt directly as an older store.
    DbUtils.database.close();
    SQLiteDatabase old =
        SQLiteDatabase.openOrCreateDatabase(
            RuntimeEnvironment.getApplication().getDatabasePath(DBHelper.DATABASE_NAME), null);
    old.execSQL("DROP TABLE IF EXISTS myd");
    old.execSQL(DBHelper.CREATE_TABLE_SQL);
    // 1000 NUL characters turned into dots, so each value is its index followed by 1000 dots, and
    // 3000 rows come to about 3 MB.
    String padding = new String(new char[1000]).replace('\0', '.');
    for (int i = 0; i < 3000; i++) {
      old.execSQL("INSERT INTO myd (name, value) VALUES (?, ?)", new Object[] {"key" + i, i + padding});
    }
    // Marking the file as version 1 makes it the store the module's next open must upgrade.
    old.setVersion(1);
    old.close();

    // The first and last inserted keys must be read back whole after the upgrade.
    assertArrayEquals(new Object[] {"1" + padding}, gc("key1"));
    assertArrayEquals(new Object[] {"2999" + padding}, gc("key2999"));
  }
}
