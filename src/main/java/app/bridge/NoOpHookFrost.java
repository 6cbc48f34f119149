/*
 * Holds one static method, noOp, whose empty body does nothing.
 */
package app.bridge;

public final class NoOpHookFrost {
    public static void noOp() {}
}
