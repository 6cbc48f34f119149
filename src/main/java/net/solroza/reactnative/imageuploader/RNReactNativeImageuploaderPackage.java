/*
 * Registers the native module with React Native: createNativeModules returns a one-element list
 * holding a new RNReactNativeImageuploaderModule bound to the given context, while the package
 * contributes no view managers and no JavaScript modules.
 */
package net.solroza.reactnative.imageuploader;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNReactNativeImageuploaderPackage implements ReactPackage {

  public List<Class<? extends JavaScriptModule>> getJavaScriptModules() {
    return Collections.emptyList();
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A fresh module instance is built each time React Native asks, tied to the context it passes
    // in.
    return Arrays.<NativeModule>asList(new RNReactNativeImageuploaderModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

}
