/*
 * Holds the process-wide DBHelper and the app Context, both set by init, which must run before any
 * call that touches database. getValue answers one key, named by a string resource, with a fixed
 * string instead of reading the table. The remaining helpers map stored text to booleans, and
 * isLoggedIn reads the login flag through the helper.
 */
package net.solroza.dialogsc.access;

import android.content.Context;

import net.solroza.dialogsc.R;

public class DbUtils {

  public static final String TAG = "NATIVE DB";

  public static final String TRUE_VALUE = "true";

  public static DBHelper database;
  public static Context appContext;

  public static String getValue(String key) {

    String data = null;

    try {

      // Without a context there is no comparison key, and the lookup falls through to the
      // database.
      String altKey = appContext != null ? appContext.getResources().getString(R.string.static_value_key) : null;

      if (appContext != null && key.equals(altKey)) {

        return "jvw+/G8W2Vzws8VIb2hniRUVs+snseLqe1ofW3TxMKM=";
      }

      data = database.getValue(key);
    } catch (Exception e) {

      // Any failure, such as a null key or an uninitialised database, yields null.
      e.toString();
    }

    return data;
  }

  /**
   * Accepts "true" or "false" in any case, or a single character "0" or "1"; "-1" has length 2 and
   * returns false, "a" fails parseInt and returns false, and null throws and returns false.
   */
  public static boolean isTruthy(String data) {

    try {

      if (data.equalsIgnoreCase("true") || data.equalsIgnoreCase("false")) {

        return true;

      } else {

        if (data.length() == 1) {

          int number = Integer.parseInt(data);

          if (number == 1 || number == 0) {

            return true;

          } else {

            return false;
          }
        } else {

          return false;
        }
      }

    } catch (Exception e) {

      return false;
    }
  }

  /**
   * A single character maps "1" to true and everything else to false; longer text uses
   * Boolean.parseBoolean, so "TRUE" gives true and "yes" gives false.
   */
  public static boolean toBoolean(String value) {

    if (value.length() == 1) {

      try {

        int number = Integer.parseInt(value);

        if (number == 1) {

          return true;

        } else {

          return false;
        }
      } catch (Exception e) {

        return false;
      }

    } else {

      return Boolean.parseBoolean(value);
    }
  }

  public static String getTrueString() {

    return TRUE_VALUE;
  }

  /**
   * Only a case-insensitive "true" counts as logged in; "1", null or any exception gives false.
   */
  public static Boolean isLoggedIn() {

    try {

      String isLoggedIn = database.getLoggedIn();

      if (isLoggedIn == null) {

        return false;

      } else {

        return isLoggedIn.equalsIgnoreCase(getTrueString());
      }
    } catch (Exception e) {

      return false;
    }
  }

  public static void init(Context context) {
    DbUtils.appContext = context;
    database = new DBHelper(context);
  }
}
