/*
 * Forwards each JavaScript-facing call to the shared DBHelper in DbUtils.database and shapes its
 * result for the bridge. Reads resolve the promise with a Boolean when the stored text passes
 * DbUtils.isTruthy, otherwise with the string itself. Writes, removals and clears catch every
 * exception, so the caller gets no failure signal from them.
 */
package net.solroza.dialogsc.access;

import com.facebook.react.bridge.Promise;

import org.json.JSONException;

class AccessUtils {

  public AccessUtils() {}

  public void clearData() {

    try {

      DbUtils.database.clearAll();

    } catch (Exception e) {

      e.toString();
    }
  }

  public void getData(String key, Promise promise) {

    try {

      String data = DbUtils.database.getValue(key);

      if (data != null) {

        // For example, "1" or "TRUE" resolves true and "0" resolves false, while "2" or "yes"
        // resolves as the plain string.
        if (DbUtils.isTruthy(data)) {

          promise.resolve(DbUtils.toBoolean(data));

        } else {

          promise.resolve(data);
        }
      } else {

        // Reached when the helper returns null for this key; the rejection carries a null code.
        promise.reject(null, "no data found for : " + key);
      }

    } catch (JSONException e) {

      e.toString();

      promise.reject(null, "internal error");
    }
  }

  public void removeData(String key) {

    try {

      DbUtils.database.deleteValue(key);

    } catch (Exception e) {

      e.toString();
    }
  }

  public void saveData(String key, String value) {

    try {

      DbUtils.database.saveValue(key, value);

    } catch (Exception e) {

      e.toString();
    }
  }
}
