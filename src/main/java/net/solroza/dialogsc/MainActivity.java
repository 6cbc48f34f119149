package net.solroza.dialogsc;

import com.facebook.react.ReactActivity;

/**
 * The app's single screen; React Native draws it from the JavaScript component below.
 */
public class MainActivity extends ReactActivity {

  @Override
  protected String getMainComponentName() {

    // Must match the name under which the JavaScript side registers its root component.
    return "MyDialog";
  }
}
