/*
 * Declares a final class whose one declared method, static reset, does nothing.
 */
package app.bridge;

public final class ReservedSlotOlive {
  public static void reset() {}
}
