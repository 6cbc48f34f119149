// Stand-in for React Native's ReactApplicationContext: the application's context, plus the
// activity in the foreground.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {

  /**
   * The activity is held strongly here; React Native's context keeps it through a weak reference.
   */
  private Activity currentActivity;

  public ReactApplicationContext(Context context) {
    super(context);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }
}
