// Stand-in for React Native's host (its JS engine and bridge are native code that no JVM loads).
// It does the host's part: builds the ReactApplicationContext, creates the modules of every package
// that the Application lists, finds a module by its JS name and calls a @ReactMethod with arguments
// the way the app's JavaScript does, handing it a Promise or Callbacks that record the answer.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class ReactNativeHost {

  private final Application application;
  private final Map<String, NativeModule> modules = new LinkedHashMap<>();
  private ReactApplicationContext reactContext;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  protected abstract java.util.List<ReactPackage> getPackages();

  /** Builds the context and the modules once; later activities only become the current one. */
  public synchronized ReactApplicationContext start(Activity activity) {
    if (reactContext == null) {
      reactContext = new ReactApplicationContext(application);
      for (ReactPackage reactPackage : getPackages()) {
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
          modules.put(module.getName(), module);
        }
        reactPackage.createViewManagers(reactContext);
      }
    }
    reactContext.setCurrentActivity(activity);
    return reactContext;
  }

  public synchronized Set<String> getModuleNames() {
    return modules.keySet();
  }

  public synchronized NativeModule getModule(String jsName) {
    return modules.get(jsName);
  }

  /**
   * Calls a module's @ReactMethod as JavaScript does: Callback and Promise parameters get recording
   * ones, the others take jsArgs in order (a String is read as the parameter's type, as JSON for a
   * map); a missing argument is JavaScript's undefined.
   */
  public JsCall call(String moduleName, String methodName, Object... jsArgs) {
    NativeModule module = getModule(moduleName);
    if (module == null) {
      throw new IllegalArgumentException("no native module " + moduleName);
    }
    Method method = null;
    for (Method candidate : module.getClass().getMethods()) {
      // When a name is overloaded, the last match found is the one called. React Native instead
      // refuses a module that registers the same @ReactMethod name twice.
      if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(ReactMethod.class)) {
        method = candidate;
      }
    }
    if (method == null) {
      throw new IllegalArgumentException(moduleName + " has no @ReactMethod " + methodName);
    }
    JsCall call = new JsCall();
    Class<?>[] types = method.getParameterTypes();
    Object[] args = new Object[types.length];
    int next = 0;
    for (int i = 0; i < types.length; i++) {
      if (types[i] == Promise.class) {
        args[i] = call.promise();
      } else if (types[i] == Callback.class) {
        args[i] = call.callback();
      } else {
        // A missing argument gives null here. React Native instead throws when JavaScript passes
        // fewer arguments than the method takes.
        args[i] = fromJs(next < jsArgs.length ? jsArgs[next++] : null, types[i]);
      }
    }
    try {
      method.setAccessible(true);
      method.invoke(module, args);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    return call;
  }

  private static Object fromJs(Object value, Class<?> type) {
    if (!(value instanceof String) || type == String.class || type == Object.class) {
      return value;
    }
    String text = (String) value;
    if (type == int.class || type == Integer.class) {
      return (int) Double.parseDouble(text);
    } else if (type == double.class || type == Double.class) {
      return Double.parseDouble(text);
    } else if (type == boolean.class || type == Boolean.class) {
      return Boolean.parseBoolean(text);
    } else if (type == ReadableMap.class) {
      try {
        return WritableNativeMap.fromJson(new JSONObject(text));
      } catch (JSONException e) {
        throw new IllegalArgumentException("not a JSON object: " + text, e);
      }
    }
    return value;
  }
}
