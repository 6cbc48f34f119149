package com.el173.rnsmooch;

import com.facebook.react.bridge.Promise;

import io.smooch.core.SmoochCallback;

/**
 * Settles the promise of a logout call from the SDK's answer: resolved on success, rejected with the
 * status as code and the error as message otherwise.
 */
class LogoutCallback implements SmoochCallback {

  private final Promise promise;

  LogoutCallback(ReactNativeSmooch module, Promise promise) {
    this.promise = promise;
  }

  @Override
  public void run(Response response) {
    // A null error is the only sign of success. On failure the status becomes the code, so status
    // 401 rejects with "401".
    if (response.getError() == null) {
      promise.resolve(null);
    } else {
      promise.reject(String.valueOf(response.getStatus()), response.getError());
    }
  }
}
