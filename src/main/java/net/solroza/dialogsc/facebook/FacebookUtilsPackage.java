/*
 * Registers the FBSDKUtils bridge module with React Native. Each call to createNativeModules
 * builds a fresh list holding one new FBSDKUtils, no view managers are supplied, and getModule
 * hands lookup by name to ReactPackageModules.createNativeModule.
 */
package net.solroza.dialogsc.facebook;

import app.bridge.ReactPackageModules;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FacebookUtilsPackage implements ReactPackage {

    @Override
    public NativeModule getModule(String cls, ReactApplicationContext reactContext) {
        return ReactPackageModules.createNativeModule(this, cls, reactContext);
    }

    @Override
    @NonNull
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new FBSDKUtils(reactContext));
        return modules;
    }

    @Override
    @NonNull
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        // Returns an empty immutable list because this package supplies no native UI components.
        return Collections.emptyList();
    }
}
