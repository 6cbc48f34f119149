package net.solroza.dialogsc.access;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

// The method names below are called from JavaScript by name.
class AccessModule extends ReactContextBaseJavaModule {

  private AccessUtils accessUtils = new AccessUtils();

  public AccessModule(ReactApplicationContext reactContext) {

    super(reactContext);
  }

  @Override
  public String getName() {

    // JavaScript looks the module up under this name, so renaming it breaks the callers.
    return "AccessModule";
  }

  // clears all stored data
  @ReactMethod
  public void dt() {

    accessUtils.clearData();
  }

  // reads a stored value
  @ReactMethod
  public void gc(String key, Promise promise) {

    // Resolves with a boolean for boolean-like values and rejects when the key is absent.
    accessUtils.getData(key, promise);
  }

  // removes a stored value
  @ReactMethod
  public void rc(String key) {

    accessUtils.removeData(key);
  }

  // stores a value
  @ReactMethod
  public void sc(String key, String value) {

    accessUtils.saveData(key, value);
  }
}
