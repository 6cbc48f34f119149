/*
 * Returns the zzmo that zzml's zzd_3 yields for the given index.
 */
package app.bridge;

import com.google.android.gms.internal.measurement.zzml;
import com.google.android.gms.internal.measurement.zzmo;

public final class ZzmlEntryAccessor {
    public static zzmo getEntry(zzml obj, int index) {
        return obj.zzd_3(index);
    }
}
