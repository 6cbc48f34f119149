/*
 * Runs on-device integrity checks, each reporting a boolean where true from an is/has method means
 * an indicator was found. The probes test fixed file paths for existence, look up installed
 * packages through PackageManager, search lines of /proc/self/maps and /proc/self/status, inspect
 * class names on the current call stack, and read Build values and system settings. Grouping
 * methods such as isAdvancedRootDetected, isCodeTampered, isSSLPinningBypassed and isHooked OR
 * their probes together and stop at the first hit. performComprehensiveSecurityCheck and
 * performRuntimeChecks reverse the polarity and return true only when every check they run passes.
 * Every member is static and no method writes shared state, so the checks can be called in any
 * order.
 */
package net.solroza.dialogsc.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Runtime checks for root, hooking frameworks, debugging, emulators,
 * SSL bypass tools and APK tampering.
 */
public class SecurityManager {
    public static final String TAG = "SecurityManager";

    // Expected APK signature hash for integrity validation
    public static final String expectedSignatureHash = "qyOfX1SGPF/kj1ADW5VCZyTwXqk7DkpHCHruysV7LC8=";

    // Detection patterns
    public static final List<String> runtimeManipulationKeywords = Arrays.asList(
        "xposed", "substrate", "frida", "cydia", "supersu", "magisk", "busybox"
    );

    /**
     * Matched case-insensitively: hasSslBypassTools lowercases both each entry and each
     * /proc/self/maps line before the substring test.
     */
    public static final List<String> sslBypassToolNames = Arrays.asList(
        "SSLKillSwitch", "TrustMeAlready", "JustTrustMe", "ssl-kill-switch2",
        "android-ssl-bypass", "objection", "frida-multiple-unpinning"
    );

    /**
     * Each name is looked up with PackageManager.getPackageInfo in list order, and the first one
     * that resolves makes hasRootManagementApps report root.
     */
    public static final List<String> rootManagementPackages = Arrays.asList(
        "com.noshufou.android.su", "com.noshufou.android.su.elite",
        "eu.chainfire.supersu", "com.koushikdutta.superuser",
        "com.thirdparty.superuser", "com.yellowes.su",
        "com.koushikdutta.rommanager", "com.koushikdutta.rommanager.license",
        "com.dimonvideo.luckypatcher", "com.chelpus.lackypatch",
        "com.ramdroid.appquarantine", "com.ramdroid.appquarantinepro",
        "com.topjohnwu.magisk"
    );

    /**
     * Compared against lowercased /proc/self/maps lines, so an entry containing any upper-case
     * letter could never match.
     */
    public static final List<String> hookingKeywords = Arrays.asList(
        "substrate", "xposed", "frida", "hooking"
    );

    /**
     * Debugging detection using multiple techniques
     */
    public static boolean isDebuggingDetected() {
        // Short-circuits: a connected Java debugger returns true before /proc/self/status is read
        // or the timing loop runs.
        if (Debug.isDebuggerConnected()) return true;
        if (isTracerAttached()) return true;
        return hasTimingAnomaly();
    }

    /**
     * Root detection combining package, file and root-hiding checks
     */
    public static boolean isAdvancedRootDetected(Context context) {
        // The first probe returning true ends the method with true and skips the rest; a device
        // counts as unrooted only when all six return false.
        if (hasRootManagementApps(context)) return true;
        if (isSystemTampered()) return true;
        if (hasRootCloakingApps(context)) return true;

        // Specific root detection checks
        if (hasHiddenRootFiles()) return true;
        if (isLegacyRootCheckDisabled()) return true;
        if (hasMagiskFiles()) return true;

        return false;
    }

    /**
     * Detect hidden root files that basic root checkers miss
     */
    private static boolean hasHiddenRootFiles() {
        // Only existence is tested; the first path found returns true and the remaining paths are
        // not checked.
        String[] hiddenRootFiles = {
            "/system/bin/.ext", "/system/usr/we-need-root",
            "/system/xbin/busybox", "/cache/su", "/data/su", "/dev/su",
            "/system/app/Superuser.apk", "/system/bin/su", "/system/etc/init.d/99SuperSUDaemon",
            "/system/recovery-from-boot.p", "/system/recovery-resource.dat"
        };

        for (String file : hiddenRootFiles) {
            if (new java.io.File(file).exists()) {
                new StringBuilder().append("Hidden root file detected: ").append(file);
                return true;
            }
        }
        return false;
    }

    /**
     * Detect Magisk Hide and similar root hiding solutions
     */
    private static boolean hasMagiskFiles() {
        String[] magiskFiles = {
            "/data/adb/magisk_simple",
            "/sbin/.magisk/mirror",
            "/data/adb/service.d",
            "/data/adb/post-fs-data.d"
        };

        for (String file : magiskFiles) {
            if (new java.io.File(file).exists()) {
                new StringBuilder().append("Magisk Hide detected: ").append(file);
                return true;
            }
        }
        return false;
    }

    /**
     * Detect proxy tools like Burp Suite, Charles Proxy, Fiddler in the process memory map
     */
    private static boolean hasProxyTools() {
        String[] proxyTools = {"burp", "charles", "fiddler", "owasp", "zap", "mitm"};
        try {
            // Each line of the process memory map is lowercased and tested against every tool
            // substring, so a short entry like zap matches any mapping path that merely contains
            // those letters.
            BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = reader.readLine()) != null) {
                String lowerLine = line.toLowerCase();
                for (String tool : proxyTools) {
                    if (lowerLine.contains(tool)) {
                        // The reader is also closed on this early-return path; an IOException
                        // anywhere in the scan is swallowed and reported as no tool found.
                        reader.close();
                        new StringBuilder().append("Proxy tool detected: ").append(tool);
                        return true;
                    }
                }
            }
            reader.close();
        } catch (IOException ignored) {}
        return false;
    }

    /**
     * APK integrity and code injection checks
     */
    public static boolean isCodeTampered(Context context) {
        // A missing or zero-length APK at sourceDir, or any exception while checking it, counts as
        // tampered because isApkPresent returns false in those cases.
        if (!isApkPresent(context)) return true;
        if (hasRuntimeManipulation()) return true;
        if (hasInjectionMarkers()) return true;
        return false;
    }

    /**
     * SSL pinning bypass detection
     */
    public static boolean isSSLPinningBypassed() {
        // True if any of the three probes hits; two of them scan /proc/self/maps, so one call can
        // read that file twice.
        if (hasSslBypassTools()) return true;
        if (isSSLClassModified()) return true;
        if (hasProxyTools()) return true;
        return false;
    }

    /**
     * Hooking framework detection
     */
    public static boolean isHooked() {
        // Two class and stack probes run first, then a /proc/self/maps scan; the first true wins.
        if (isXposedLoaded()) return true;
        if (isSubstrateLoaded()) return true;
        return hasHookingLibraries();
    }

    /**
     * Developer options and USB debugging detection
     */
    public static boolean isDeveloperOptionsEnabled(Context context) {
        try {
            // Check if developer options are enabled
            int developmentSettingsEnabled = Settings.Secure.getInt(
                context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                0
            );

            // Check if USB debugging is enabled
            int usbDebuggingEnabled = Settings.Secure.getInt(
                context.getContentResolver(),
                Settings.Global.ADB_ENABLED,
                0
            );

            // Developer options count when that setting has any non-zero value, but USB debugging
            // counts only when it is exactly 1; both default to 0 when the key is absent.
            if (developmentSettingsEnabled != 0 || usbDebuggingEnabled == 1) {
                return true;
            }

            // Check for ADB over TCP
            String adbTcpPort = System.getProperty("service.adb.tcp.port");
            // An absent property or the value -1 means ADB over TCP is off; any other value, for
            // example 5555, returns true.
            return adbTcpPort != null && !adbTcpPort.equals("-1");
        } catch (Exception e) {
            // If we can't check, assume it's enabled
            return true;
        }
    }

    /**
     * Detect if running in emulator environment
     */
    public static boolean isEmulatorEnvironment(Context context) {
        // Check common emulator indicators
        String buildFingerprint = Build.FINGERPRINT;
        String buildModel = Build.MODEL;
        String buildManufacturer = Build.MANUFACTURER;
        String buildProduct = Build.PRODUCT;
        String buildHardware = Build.HARDWARE;

        // Common emulator patterns
        if (buildFingerprint.startsWith("generic") ||
            buildFingerprint.startsWith("unknown") ||
            buildModel.contains("google_sdk") ||
            buildModel.contains("Emulator") ||
            buildModel.contains("Android SDK built for x86") ||
            buildManufacturer.contains("Genymotion") ||
            buildHardware.equals("goldfish") ||
            buildHardware.equals("vbox86") ||
            buildProduct.equals("sdk") ||
            buildProduct.equals("google_sdk") ||
            buildProduct.equals("sdk_x86") ||
            buildProduct.equals("vbox86p")) {
            // The Build string tests are case-sensitive, so a model named emulator in lower case
            // does not match the Emulator pattern.
            return true;
        }

        // Check for emulator-specific files
        String[] emulatorFiles = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
        };

        // Reached only when no Build value matched; any one of these paths existing marks the
        // device as an emulator.
        for (String file : emulatorFiles) {
            if (new java.io.File(file).exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reports whether developer options and USB debugging are both off
     */
    public static boolean isProductionSecure(Context context) {
        // True exactly when isDeveloperOptionsEnabled is false, so a failure to read settings,
        // which that method treats as enabled, makes this false.
        return !isDeveloperOptionsEnabled(context);
    }

    // ========== PRIVATE HELPER METHODS ==========

    public static boolean isTracerAttached() {
        try {
            // The TracerPid line of the kernel's status file holds the PID of any process tracing
            // this one, and 0 when none is attached.
            BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("TracerPid:")) {
                    // Splitting on whitespace turns TracerPid:\t1234 into [TracerPid:, 1234], so
                    // parts[1] is the PID; 0 means untraced and any other value returns true.
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 2 && !parts[1].equals("0")) {
                        reader.close();
                        return true;
                    }
                    // Only the first TracerPid line is examined; a zero value stops the scan and
                    // the method falls through to false.
                    break;
                }
            }
            reader.close();
        } catch (IOException ignored) {}
        return false;
    }

    private static boolean isApkPresent(Context context) {
        try {
            String apkPath = context.getApplicationInfo().sourceDir;
            File apkFile = new File(apkPath);
            // A zero-length file is treated the same as a missing one; an exception, for example a
            // null sourceDir making the File constructor throw, also returns false.
            return apkFile.exists() && apkFile.length() != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasTimingAnomaly() {
        long startTime = System.nanoTime();
        // A fixed 1000-iteration busy loop; only a long stall during these few iterations pushes
        // the elapsed time past the limit.
        for (int i = 0; i < 1000; ) i++;
        long endTime = System.nanoTime();
        long duration = endTime - startTime;
        return duration > (100000L * 5000); // 0.5 seconds
    }

    private static boolean hasSslBypassTools() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = reader.readLine()) != null) {
                String lowerLine = line.toLowerCase();
                for (String tool : sslBypassToolNames) {
                    if (lowerLine.contains(tool.toLowerCase())) {
                        reader.close();
                        new StringBuilder().append("SSL bypass tool detected: ").append(tool);
                        return true;
                    }
                }
            }
            reader.close();
        } catch (IOException ignored) {}
        return false;
    }

    private static boolean hasRuntimeManipulation() {
        try {
            // Throwing and immediately catching a fresh exception captures the current thread's
            // call stack for inspection.
            throw new Exception();
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            for (StackTraceElement element : stackTrace) {
                String className = element.getClassName().toLowerCase();
                for (String keyword : runtimeManipulationKeywords) {
                    // The keywords are lowercase and each class name is lowercased, so the match
                    // ignores case; the method returns on the first hit.
                    if (className.contains(keyword)) {
                        new StringBuilder().append("Runtime manipulation detected: ").append(keyword);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private static boolean hasInjectionMarkers() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Unlike the other maps scans, this match is case-sensitive: INJECT and HOOK match
                // only upper-case text, while frida-agent and gadget match only lower-case text.
                if (line.contains("INJECT") || line.contains("HOOK") ||
                    line.contains("frida-agent") || line.contains("gadget")) {
                    reader.close();
                    return true;
                }
            }
            reader.close();
        } catch (IOException ignored) {}
        return false;
    }

    private static boolean isSSLClassModified() {
        // getDeclaredMethods on the interface lists its own declared methods; finding
        // checkServerTrusted by name returns false, and only an interface lacking it returns true.
        java.lang.reflect.Method[] methods = X509TrustManager.class.getDeclaredMethods();
        for (java.lang.reflect.Method method : methods) {
            if ("checkServerTrusted".equals(method.getName())) {
                return false;
            }
        }
        // checkServerTrusted is missing from the interface
        return true;
    }

    public static boolean isSystemTampered() {
        // Partly overlaps hasHiddenRootFiles; isAdvancedRootDetected runs this method earlier, so
        // a shared path such as /system/bin/su is reported here first.
        String[] tamperIndicators = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk", "/system/etc/init.d/99SuperSUDaemon",
            "/system/recovery-from-boot.p", "/system/bin/app_process64_xposed",
            "/system/bin/app_process32_xposed"
        };

        for (String indicator : tamperIndicators) {
            if (new File(indicator).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasRootCloakingApps(Context context) {
        String[] rootCloakingPackages = {
            "com.devadvance.rootcloak", "com.devadvance.rootcloakplus",
            "de.robv.android.xposed.installer", "com.saurik.substrate",
            "com.zachspong.temprootremovejb", "com.amphoras.hidemyroot",
            "com.amphoras.hidemyrootadfree"
        };

        PackageManager packageManager = context.getPackageManager();
        for (String packageName : rootCloakingPackages) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so a normal return means the package is present; other exceptions are not
                // caught.
                packageManager.getPackageInfo(packageName, 0);
                new StringBuilder().append("Root cloaking app detected: ").append(packageName);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {}
        }
        return false;
    }

    public static boolean hasRootManagementApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : rootManagementPackages) {
            try {
                // Uses the same lookup rule as hasRootCloakingApps, iterating in the order of
                // rootManagementPackages.
                packageManager.getPackageInfo(packageName, 0);
                new StringBuilder().append("Root management app detected: ").append(packageName);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {}
        }
        return false;
    }

    private static boolean hasHookingLibraries() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = reader.readLine()) != null) {
                for (String keyword : hookingKeywords) {
                    // The line is lowercased once per keyword, and any keyword found as a
                    // substring anywhere in the map returns true.
                    if (line.toLowerCase().contains(keyword)) {
                        reader.close();
                        return true;
                    }
                }
            }
            reader.close();
        } catch (IOException ignored) {}
        return false;
    }

    public static boolean isSubstrateLoaded() {
        try {
            // Class.forName resolves the class through this class's loader and succeeds only if
            // that class is reachable; ClassNotFoundException means it is absent.
            Class.forName("com.saurik.substrate.MS");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isDebugApiHooked() {
        try {
            Method method = Debug.class.getMethod("isDebuggerConnected");
            // getMethod reports absence by throwing rather than returning null, so true in
            // practice comes only from the NoSuchMethodException branch.
            return method == null;
        } catch (NoSuchMethodException e) {
            return true;
        }
    }

    public static boolean verifyAppSignature(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_SIGNATURES returns the signing certificates; each one is hashed with
            // computeSha256Base64 before the comparison.
            PackageInfo packageInfo = packageManager.getPackageInfo(
                context.getPackageName(),
                PackageManager.GET_SIGNATURES
            );
            // Every signature must equal expectedSignatureHash: one mismatch returns false, an
            // empty array passes with true, and a null array throws into the catch, giving false.
            for (Signature signature : packageInfo.signatures) {
                String hash = computeSha256Base64(signature.toByteArray());
                if (!expectedSignatureHash.equals(hash)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isXposedLoaded() {
        try {
            // The stack is captured by throwing and catching; any frame whose class name contains
            // the Xposed package marks it as loaded.
            throw new Exception();
        } catch (Exception e) {
            for (StackTraceElement element : e.getStackTrace()) {
                if (element.getClassName().contains("de.robv.android.xposed")) {
                    return true;
                }
            }
            // Otherwise falls back to a Java system property lookup, where any non-null value
            // counts as loaded.
            return System.getProperty("ro.xposed.bridge") != null;
        }
    }

    public static boolean performComprehensiveSecurityCheck(Context context) {
        // Returns false at the first failing check and skips the later ones; true means the
        // signature matched and every detector returned false.
        if (!verifyAppSignature(context)) return false;
        if (isAdvancedRootDetected(context)) return false;
        if (isCodeTampered(context)) return false;
        if (isSSLPinningBypassed()) return false;
        if (isHooked()) return false;
        if (isDebuggingDetected()) return false;
        if (isEmulatorEnvironment(context)) return false;
        return true;
    }

    public static boolean performRuntimeChecks(Context context) {
        // isRuntimeEnvironmentValid always returns true, so the result depends only on the
        // signature match and the Debug API lookup.
        if (!verifyAppSignature(context)) return false;
        if (isDebugApiHooked()) return false;
        return isRuntimeEnvironmentValid(context);
    }

    private static boolean isRuntimeEnvironmentValid(Context context) {
        return true;
    }

    public static String computeSha256Base64(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data);
            // NO_WRAP keeps the Base64 text on one line so it can be compared directly with
            // expectedSignatureHash; a 32-byte SHA-256 digest encodes to 44 characters.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Legacy root check tampering detection; currently always reports false
     */
    private static boolean isLegacyRootCheckDisabled() {
        return false;
    }
}
