/*
 * Returns the zzmo that zzmn's zzd_3 yields for the given index.
 */
package app.bridge;

import com.google.android.gms.internal.measurement.zzmn;
import com.google.android.gms.internal.measurement.zzmo;

public final class ZzmnEntryAccessor {
    public static zzmo getEntry(zzmn obj, int index) {
        return obj.zzd_3(index);
    }
}
