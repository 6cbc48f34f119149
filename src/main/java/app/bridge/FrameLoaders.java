/*
 * Offers frame-request entry points for a FrameLoader, and each one forwards to a preload method
 * whose body is empty.
 */
package app.bridge;

public final class FrameLoaders {

  public static void requestAllFrames(com.facebook.fresco.animation.bitmap.preparation.ondemandanimation.FrameLoader loader) {
    preloadAllFrames(loader);
  }

  public static void requestFrame(com.facebook.fresco.animation.bitmap.preparation.ondemandanimation.FrameLoader loader,
                                  int frameNumber) {
    // frameNumber reaches preloadFrame unchecked, so negative or out-of-range values pass through.
    preloadFrame(loader, frameNumber);
  }

  public static void preloadAllFrames(com.facebook.fresco.animation.bitmap.preparation.ondemandanimation.FrameLoader loader) {}

  /**
   * Neither the loader nor the frame number is read here.
   */
  public static void preloadFrame(com.facebook.fresco.animation.bitmap.preparation.ondemandanimation.FrameLoader loader, int frameNumber) {}
}
