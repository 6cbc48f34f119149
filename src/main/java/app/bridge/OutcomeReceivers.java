package app.bridge;

import android.os.OutcomeReceiver;

public final class OutcomeReceivers {

  /**
   * Delivers an error to an OutcomeReceiver.
   */
  public static void deliverError(OutcomeReceiver receiver, Throwable error) {
    receiver.onError(error);
  }
}
