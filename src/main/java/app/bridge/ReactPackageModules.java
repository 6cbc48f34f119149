package app.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

/**
 * The body of ReactPackage.getModule for packages that make their modules eagerly: there is no
 * module to make by name.
 */
public final class ReactPackageModules {

    public static NativeModule createNativeModule(
            ReactPackage reactPackage, String name, ReactApplicationContext reactContext) {
        // Returns null for every name; none of the arguments is read.
        return null;
    }
}
