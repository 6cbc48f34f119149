/*
 * Holds one static method, noOp, whose empty body does nothing.
 */
package app.bridge;

public final class NoOpHookGale {
    public static void noOp() {}
}
