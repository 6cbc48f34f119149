/*
 * Declares a final class whose one declared method, static reset, does nothing.
 */
package app.bridge;

public final class ReservedSlotBravo {
  public static void reset() {}
}
