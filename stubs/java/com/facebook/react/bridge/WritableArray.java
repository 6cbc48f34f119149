// Stand-in for React Native's WritableArray: a JavaScript array built by native code.
package com.facebook.react.bridge;

public interface WritableArray {

  void pushString(String value);
}
