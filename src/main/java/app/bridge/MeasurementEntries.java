/*
 * Returns the zzmo that zzmh.zzd_3 yields for the given index.
 */
package app.bridge;

public final class MeasurementEntries {

  public static com.google.android.gms.internal.measurement.zzmo getMeasurementEntry(
      com.google.android.gms.internal.measurement.zzmh measurements, int index) {
    return measurements.zzd_3(index);
  }
}
