/*
 * Declares a final class whose body has no fields or methods.
 */
package app.bridge;

public final class ReservedSlotIndia {}
