/*
 * Declares an empty final class with no declared fields or methods.
 */
package app.bridge;

public final class PlaceholderHarbor {}
