// Part of the React Native host stand-in: the Promise and Callbacks of one call from "JavaScript",
// recording each answer that the native module gives.
package com.facebook.react;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class JsCall {

  private final List<String> answers = new ArrayList<>();
  private final List<Object[]> values = new ArrayList<>();
  private int callbacks;
  private boolean expectsAnswer;

  private synchronized void record(String kind, Object... args) {
    answers.add(kind + Arrays.deepToString(args));
    values.add(args);
    notifyAll();
  }

  public synchronized boolean isAnswered() {
    return !answers.isEmpty();
  }

  /** Whether the method took a Promise or a Callback. */
  public synchronized boolean expectsAnswer() {
    return expectsAnswer;
  }

  /** Each answer as "resolve[value]", "reject[code, message]" or "callbackN[args]". */
  public synchronized List<String> answers() {
    return new ArrayList<>(answers);
  }

  /** The values of the first answer. */
  public synchronized Object[] firstValues() {
    return values.isEmpty() ? null : values.get(0);
  }

  synchronized Callback callback() {
    expectsAnswer = true;
    final String name = "callback" + callbacks++;
    return args -> record(name, args);
  }

  synchronized Promise promise() {
    expectsAnswer = true;
    return new Promise() {
      @Override
      public void resolve(Object value) {
        record("resolve", value);
      }

      @Override
      public void reject(String code, String message) {
        record("reject", code, message);
      }

      @Override
      public void reject(String message) {
        record("reject", null, message);
      }

      @Override
      public void reject(Throwable throwable) {
        record("reject", null, String.valueOf(throwable));
      }
    };
  }
}
