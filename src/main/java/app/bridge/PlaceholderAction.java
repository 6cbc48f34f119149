/*
 * Holds a static run() that takes no arguments and does nothing.
 */
package app.bridge;

public final class PlaceholderAction {
    public static void run() {}
}
