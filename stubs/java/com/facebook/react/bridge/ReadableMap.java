// Stand-in for React Native's ReadableMap: a JavaScript object handed to a native method.
package com.facebook.react.bridge;

public interface ReadableMap {

  boolean hasKey(String name);

  ReadableType getType(String name);

  String getString(String name);

  double getDouble(String name);

  int getInt(String name);

  boolean getBoolean(String name);

  ReadableMapKeySetIterator keySetIterator();
}
