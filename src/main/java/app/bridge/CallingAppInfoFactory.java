/*
 * Builds a credentials CallingAppInfo from a package name, signing info and origin, in that order.
 */
package app.bridge;

import android.content.pm.SigningInfo;
import android.service.credentials.CallingAppInfo;

public final class CallingAppInfoFactory {
    public static CallingAppInfo create(String packageName, SigningInfo signingInfo, String origin) {
        return new CallingAppInfo(packageName, signingInfo, origin);
    }
}
