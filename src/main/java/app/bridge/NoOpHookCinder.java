/*
 * Holds one static method, noOp, whose empty body does nothing.
 */
package app.bridge;

public final class NoOpHookCinder {
    public static void noOp() {}
}
