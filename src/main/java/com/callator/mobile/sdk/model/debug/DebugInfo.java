/*
 * Keeps process-wide long values in public static fields, each -1 until some code assigns it, and
 * formats the seven mJobIntentServiceWrapper values into one bracketed string.
 */
package com.callator.mobile.sdk.model.debug;

public class DebugInfo {
    public static long mInitTime = -1;

    public static long mJobIntentServiceWrapper1 = -1;
    public static long mJobIntentServiceWrapper2 = -1;
    public static long mJobIntentServiceWrapper3 = -1;
    public static long mJobIntentServiceWrapper4 = -1;
    public static long mJobIntentServiceWrapper5 = -1;
    public static long mJobIntentServiceWrapper6 = -1;
    public static long mJobIntentServiceWrapper7 = -1;

    /**
     * With no field assigned, the result is "[-1,-1,-1,-1,-1,-1,-1]"; mInitTime is not part of it.
     */
    public static String getJobIntentServiceInfo() {
        return String.format(
                "[%d,%d,%d,%d,%d,%d,%d]",
                mJobIntentServiceWrapper1,
                mJobIntentServiceWrapper2,
                mJobIntentServiceWrapper3,
                mJobIntentServiceWrapper4,
                mJobIntentServiceWrapper5,
                mJobIntentServiceWrapper6,
                mJobIntentServiceWrapper7
        );
    }
}
