package net.solroza.dialogsc.utils;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exposes the single NativeUtilsModule and no views.
 */
public class NativeUtilsPackage implements ReactPackage {

  @NonNull
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {

    // A new NativeUtilsModule for every context React passes in, so a reload gets one bound to the
    // new context.
    List<NativeModule> modules = new ArrayList<>();

    modules.add(new NativeUtilsModule(reactContext));

    return modules;
  }

  @NonNull
  @Override
  public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {

    // Empty: this package adds no native views.
    return Collections.emptyList();
  }
}
