package com.el173.rnsmooch;

import app.bridge.ReactPackageModules;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exposes the single ReactNativeSmooch module (SmoochManager) and no views.
 */
public class ReactNativeSmoochPackage implements ReactPackage {

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {

    // Looking up a module by name is handed to ReactPackageModules, with this package passed
    // along.
    return ReactPackageModules.createNativeModule(this, name, reactContext);
  }

  @NonNull
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {

    // A new module is built for every context React passes in, bound to that context.
    List<NativeModule> modules = new ArrayList<>();

    modules.add(new ReactNativeSmooch(reactContext));

    return modules;
  }

  @NonNull
  @Override
  public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {

    // Empty: this package adds no native views.
    return Collections.emptyList();
  }
}
