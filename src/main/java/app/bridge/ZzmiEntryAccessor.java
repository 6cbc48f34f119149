/*
 * Returns the zzmo that zzmi's zzd_3 yields for the given index.
 */
package app.bridge;

import com.google.android.gms.internal.measurement.zzmi;
import com.google.android.gms.internal.measurement.zzmo;

public final class ZzmiEntryAccessor {
    public static zzmo getEntry(zzmi obj, int index) {
        return obj.zzd_3(index);
    }
}
