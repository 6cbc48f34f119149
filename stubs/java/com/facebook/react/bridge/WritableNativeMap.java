// Stand-in for React Native's WritableNativeMap, kept in a Java map; the host builds one from the
// JSON object that JavaScript passes.
package com.facebook.react.bridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {

  private final Map<String, Object> values = new LinkedHashMap<>();

  public static WritableNativeMap fromJson(JSONObject json) throws JSONException {
    WritableNativeMap map = new WritableNativeMap();
    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object value = json.get(key);
      map.values.put(key, value == JSONObject.NULL ? null
          : value instanceof JSONObject ? fromJson((JSONObject) value) : value);
    }
    return map;
  }

  @Override
  public boolean hasKey(String name) {
    return values.containsKey(name);
  }

  @Override
  public ReadableType getType(String name) {
    Object value = values.get(name);
    // A missing key reads as Null here, unlike React Native, which throws NoSuchKeyException.
    if (value == null) {
      return ReadableType.Null;
    } else if (value instanceof Boolean) {
      return ReadableType.Boolean;
    } else if (value instanceof Number) {
      return ReadableType.Number;
    } else if (value instanceof ReadableMap) {
      return ReadableType.Map;
    } else if (value instanceof String) {
      return ReadableType.String;
    }
    return ReadableType.Array;
  }

  @Override
  public String getString(String name) {
    return (String) values.get(name);
  }

  @Override
  public double getDouble(String name) {
    return ((Number) values.get(name)).doubleValue();
  }

  @Override
  public int getInt(String name) {
    return ((Number) values.get(name)).intValue();
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) values.get(name);
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    final Iterator<String> keys = values.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return keys.hasNext();
      }

      @Override
      public String nextKey() {
        return keys.next();
      }
    };
  }

  @Override
  public void putString(String key, String value) {
    values.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    values.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    values.put(key, value);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    values.put(key, value);
  }

  @Override
  public void putMap(String key, ReadableMap value) {
    values.put(key, value);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
