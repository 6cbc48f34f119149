// Stand-in for Google Play services' advertising id client. The real client
// (play-services-ads-identifier) asks the device's Google Play services app, which Robolectric has
// not, so it can never answer here. This one answers for that app: the device's advertising id is
// a random UUID made on the first request and kept in a preferences file until the data is cleared.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

  private static final String PREFERENCES = "play-services-advertising-id";
  private static final String ID = "id";

  public static Info getAdvertisingIdInfo(Context context) {
    SharedPreferences preferences =
        context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    synchronized (AdvertisingIdClient.class) {
      String id = preferences.getString(ID, null);
      if (id == null) {
        id = UUID.randomUUID().toString();
        preferences.edit().putString(ID, id).apply();
      }
      return new Info(id);
    }
  }

  public static final class Info {

    private final String id;

    public Info(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }
}
