/*
 * Runs the app's security checks from SecurityManager on demand, in a background loop, or as one
 * status pass over every check. startContinuousMonitoring starts a plain thread running
 * monitorSecurity, which reports the first failed check through the callback on that thread and
 * then ends. isSecure and logSecurityStatus run the comprehensive check synchronously on the
 * caller's thread.
 */
package net.solroza.dialogsc.security;

import android.content.Context;

public class SecurityValidator {

    public static final String TAG = "SecurityValidator";

    /**
     * onSecurityViolation is called on the monitoring thread, not on the thread that started
     * monitoring.
     */
    public interface SecurityCallback {
        void onSecurityViolation(String message);
        void onSecurityPassed();
    }

    /**
     * Returns at once; the started thread is not kept, so nothing here can interrupt it and it
     * ends only when a check fails.
     */
    public static void startContinuousMonitoring(Context context, SecurityCallback callback) {
        new Thread(() -> monitorSecurity(context, callback)).start();
    }

    /**
     * Sleeps before each check, so the first check runs 30 seconds after start; a failure fires
     * onSecurityViolation once and ends the loop, and an interrupt during the sleep ends it
     * without a callback.
     */
    public static void monitorSecurity(Context context, SecurityCallback callback) {
        while (true) {
            try {
                Thread.sleep(30_000); // check every 30s
                if (!SecurityManager.performComprehensiveSecurityCheck(context)) {
                    callback.onSecurityViolation("Continuous security check failed");
                    break;
                }
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public static boolean isSecure(Context context) {
        return SecurityManager.performComprehensiveSecurityCheck(context);
    }

    /**
     * Queries each SecurityManager check one by one, then runs the comprehensive check once more
     * through isSecure.
     */
    public static void logSecurityStatus(Context context) {
        StringBuilder report = new StringBuilder();

        report.append("Signature Valid: ").append(SecurityManager.verifyAppSignature(context));
        report.append("Root Management Apps: ").append(SecurityManager.hasRootManagementApps(context));
        report.append("Hooked: ").append(SecurityManager.isHooked());
        report.append("Debugging Detected: ").append(SecurityManager.isDebuggingDetected());
        report.append("System Tampered: ").append(SecurityManager.isSystemTampered());
        report.append("Emulator Environment: ").append(SecurityManager.isEmulatorEnvironment(context));
        report.append("Advanced Root Detected: ").append(SecurityManager.isAdvancedRootDetected(context));
        report.append("Code Tampered: ").append(SecurityManager.isCodeTampered(context));
        report.append("SSL Pinning Bypassed: ").append(SecurityManager.isSSLPinningBypassed());
        report.append("Overall Security: ").append(SecurityValidator.isSecure(context) ? "SECURE" : "COMPROMISED");

    }
}
