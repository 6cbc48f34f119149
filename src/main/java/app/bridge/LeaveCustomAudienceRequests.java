/*
 * Wraps the platform LeaveCustomAudienceRequest builder constructor in a static factory, so each
 * call yields a separate builder.
 */
package app.bridge;

public final class LeaveCustomAudienceRequests {

  /** Constructs a new LeaveCustomAudienceRequest.Builder. */
  public static android.adservices.customaudience.LeaveCustomAudienceRequest.Builder newBuilder() {
    return new android.adservices.customaudience.LeaveCustomAudienceRequest.Builder();
  }
}
