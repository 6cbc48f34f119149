/*
 * Returns the zzmo that zzmm's zze_3 yields for the given int.
 */
package app.bridge;

import com.google.android.gms.internal.measurement.zzmm;
import com.google.android.gms.internal.measurement.zzmo;

public final class ZzmmEntryAccessor {
    public static zzmo getEntry(zzmm obj, int i) {
        return obj.zze_3(i);
    }
}
