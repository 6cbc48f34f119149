/*
 * Wraps the platform TrustedBiddingData builder constructor in a static factory, so each call
 * yields a separate builder.
 */
package app.bridge;

public final class TrustedBiddingDataBuilders {

  /** Constructs a new TrustedBiddingData.Builder. */
  public static android.adservices.customaudience.TrustedBiddingData.Builder newBuilder() {
    return new android.adservices.customaudience.TrustedBiddingData.Builder();
  }
}
