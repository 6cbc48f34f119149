/*
 * Wraps the platform AdSelectionConfig builder constructor in a static factory, so each call
 * yields a separate builder.
 */
package app.bridge;

public final class AdSelectionConfigs {

  /** Constructs a new AdSelectionConfig.Builder. */
  public static android.adservices.adselection.AdSelectionConfig.Builder newBuilder() {
    return new android.adservices.adselection.AdSelectionConfig.Builder();
  }
}
