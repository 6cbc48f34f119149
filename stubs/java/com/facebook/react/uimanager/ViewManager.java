// Stand-in for React Native's ViewManager; the app's packages make none.
package com.facebook.react.uimanager;

public abstract class ViewManager {

  public abstract String getName();
}
