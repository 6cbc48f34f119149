// Stand-in for React Native's ReactApplication: the Application hands its host to ReactActivity.
package com.facebook.react;

public interface ReactApplication {

  ReactNativeHost getReactNativeHost();
}
