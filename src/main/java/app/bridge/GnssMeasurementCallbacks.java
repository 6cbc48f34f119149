/*
 * Passes a status code straight to a GNSS measurement callback's onStatusChanged.
 */
package app.bridge;

public final class GnssMeasurementCallbacks {

  public static void notifyStatusChanged(
      android.location.GnssMeasurementsEvent.Callback callback, int status) {
    callback.onStatusChanged(status);
  }
}
