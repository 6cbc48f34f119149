/*
 * Hands a GNSS measurements event to a callback's onGnssMeasurementsReceived, on the caller's
 * thread.
 */
package app.bridge;

public final class GnssMeasurementListeners {

  public static void notifyMeasurementsReceived(
      android.location.GnssMeasurementsEvent.Callback listener,
      android.location.GnssMeasurementsEvent event) {
    listener.onGnssMeasurementsReceived(event);
  }
}
