// Stand-in for React Native's ReactPackage (its runtime can't run on the JVM): the members the app's packages use.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {

  List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

  List<ViewManager> createViewManagers(ReactApplicationContext reactContext);

  default NativeModule getModule(String name, ReactApplicationContext reactContext) {
    return null;
  }
}
