/*
 * Holds one static method, noOp, whose empty body does nothing.
 */
package app.bridge;

public final class NoOpHookHalo {
    public static void noOp() {}
}
