/*
 * Answers cache-enabled queries for a bitmap memory cache factory, and both queries return false
 * for any factory passed.
 */
package app.bridge;

public final class BitmapCacheFlags {

  public static boolean isBitmapCacheEnabled(
      com.facebook.imagepipeline.cache.BitmapMemoryCacheFactory factory) {
    // Delegates so that both queries share one answer.
    return isMemoryCacheEnabled(factory);
  }

  public static boolean isMemoryCacheEnabled(
      com.facebook.imagepipeline.cache.BitmapMemoryCacheFactory factory) {
    return false;
  }
}
