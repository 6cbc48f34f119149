/*
 * Registers AuthorizationNotificationModule with React Native. createNativeModules returns a new
 * list holding one module built for the given context, and getModule passes name lookup to
 * ReactPackageModules.createNativeModule along with this package. The package supplies no views.
 */
package net.solroza.dialogsc.authorization.notification;

import app.bridge.ReactPackageModules;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AuthorizationNotificationPackage implements ReactPackage {

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {

    return ReactPackageModules.createNativeModule(this, name, reactContext);
  }

  @NonNull
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {

    List<NativeModule> modules = new ArrayList<>();

    modules.add(new AuthorizationNotificationModule(reactContext));

    return modules;
  }

  @NonNull
  @Override
  public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {

    // The shared empty list is immutable, so callers must not add to it.
    return Collections.emptyList();
  }
}
