// Stand-in for React Native's WritableNativeArray, kept in a Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements WritableArray {

  private final ArrayList<Object> values = new ArrayList<>();

  @Override
  public void pushString(String value) {
    values.add(value);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
