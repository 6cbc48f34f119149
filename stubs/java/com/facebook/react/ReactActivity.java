// Stand-in for React Native's ReactActivity: on create it has the host build the modules of every
// package that the Application lists, as React Native does before it runs the JavaScript bundle.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

  protected String getMainComponentName() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((ReactApplication) getApplication()).getReactNativeHost().start(this);
  }
}
