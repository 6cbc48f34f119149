/*
 * Wraps a native security library behind a lazily created shared instance; isSecure and
 * enforceSecurity interpret the result of the native check.
 */
package net.solroza.dialogsc;

public class SecurityManagerAdvance {

    static {
        // The native methods below resolve against this library, so it must load before any of
        // them is called.
        System.loadLibrary("security");
    }

    public native boolean performSecurityCheck();

    public static SecurityManagerAdvance instance;

    public native boolean checkFridaServer();
    public native boolean checkFridaLibs();
    public native boolean checkFridaPort();

    public static SecurityManagerAdvance getInstance() {
        if (instance == null) {
            instance = new SecurityManagerAdvance();
        }
        return instance;
    }

    public boolean isSecure() {
        return !performSecurityCheck();
    }

    public void enforceSecurity() {
        if (!isSecure()) {
            onSecurityViolation();
        }
    }

    public final void onSecurityViolation() {
    }
}
