package com.callator.mobile.utils.log;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's logger. The level is the string resource callator_log_level (OFF, INFO, WARNING, ERROR
 * or DEBUG); the short and long names of each level are the same call.
 */
public final class Logger {

    /**
     * Before init runs, the level is DEBUG.
     */
    private static CallatorLogLevel level = CallatorLogLevel.DEBUG;

    private Logger() {
    }

    public static void init(Context context) {
        // The level name comes from a string resource, so a host app can override it with its own
        // resource of that name.
        level = CallatorLogLevel.valueOf(context.getString(com.callator.sdk.R.string.callator_log_level), CallatorLogLevel.DEBUG);
    }

    /**
     * Unlike print, this does not treat OFF on its own; the answer rests only on isWiderScopeThan.
     */
    public static boolean isLoggable(CallatorLogLevel wanted) {
        return level.isWiderScopeThan(wanted);
    }

    private static void print(CallatorLogLevel at, int priority, String tag, String message, Throwable t) {
        if (wanted(at)) {
            // Every tag gets a prefix, so tag "Ad" logs as "Callator/Ad". A null message with no
            // throwable prints "null"; a throwable adds its stack trace on the following lines.
            Log.println(priority, "Callator/" + tag, t == null ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(t));
        }
    }

    private static boolean wanted(CallatorLogLevel at) {
        // OFF stops all output here, whatever isWiderScopeThan says for it.
        return level != CallatorLogLevel.OFF && level.isWiderScopeThan(at);
    }

    public static void d(String tag, String message) {
        print(CallatorLogLevel.DEBUG, Log.DEBUG, tag, message, null);
    }

    /**
     * debug, log, info, warn, warning and error only forward to the one-letter methods, so a
     * change there applies to both names.
     */
    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void log(String tag, String message) {
        d(tag, message);
    }

    /**
     * log, e and error taking just a Throwable all go to logException and log at ERROR.
     */
    public static void log(Throwable t) {
        logException(t);
    }

    public static void i(String tag, String message) {
        print(CallatorLogLevel.INFO, Log.INFO, tag, message, null);
    }

    public static void info(String tag, String message) {
        i(tag, message);
    }

    public static void w(String tag, String message) {
        print(CallatorLogLevel.WARNING, Log.WARN, tag, message, null);
    }

    public static void warn(String tag, String message) {
        w(tag, message);
    }

    public static void warning(String tag, String message) {
        w(tag, message);
    }

    public static void warning(String tag, String message, Throwable t) {
        print(CallatorLogLevel.WARNING, Log.WARN, tag, message, t);
    }

    public static void e(String tag, String message) {
        print(CallatorLogLevel.ERROR, Log.ERROR, tag, message, null);
    }

    public static void e(String tag, String message, Throwable t) {
        print(CallatorLogLevel.ERROR, Log.ERROR, tag, message, t);
    }

    public static void e(Throwable t) {
        logException(t);
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        e(tag, message, t);
    }

    public static void error(Throwable t) {
        logException(t);
    }

    public static void logException(Throwable t) {
        // The tag is "Exception" and the message is the throwable's toString, followed by its
        // stack trace.
        print(CallatorLogLevel.ERROR, Log.ERROR, "Exception", String.valueOf(t), t);
    }

    public static void logException(String tag, String message, Throwable t) {
        e(tag, message, t);
    }
}
