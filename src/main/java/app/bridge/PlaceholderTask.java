/*
 * Holds a static run() whose body is empty and which takes nothing.
 */
package app.bridge;

public final class PlaceholderTask {
    public static void run() {}
}
