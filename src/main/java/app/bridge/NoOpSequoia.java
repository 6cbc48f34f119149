/*
 * Offers one static method that takes no arguments and returns immediately.
 */
package app.bridge;

public final class NoOpSequoia {
    public static void noOp() {
    }
}
