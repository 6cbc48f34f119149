/*
 * Offers one static method that takes no arguments and returns immediately.
 */
package app.bridge;

public final class NoOpSpruce {
    public static void noOp() {
    }
}
