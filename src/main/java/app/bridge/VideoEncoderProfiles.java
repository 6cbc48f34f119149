/*
 * Answers encoder-profile queries about a VideoCapabilities with fixed results. Both profile
 * lookups return null, the fallback quality is Quality.g, and format support is false. No method
 * reads its arguments, so the capabilities, size, dynamic range and quality passed in never change
 * the answer.
 */
package app.bridge;

public final class VideoEncoderProfiles {

  @androidx.annotation.RestrictTo(androidx.annotation.RestrictTo.Scope.LIBRARY)
  @androidx.annotation.Nullable
  public static androidx.camera.video.internal.VideoValidatedEncoderProfilesProxy
      getValidatedEncoderProfiles(androidx.camera.video.VideoCapabilities capabilities,
          @androidx.annotation.NonNull android.util.Size size,
          @androidx.annotation.NonNull androidx.camera.core.DynamicRange dynamicRange) {
    // Callers must handle null, which the Nullable annotation allows.
    return null;
  }

  @androidx.annotation.RestrictTo(androidx.annotation.RestrictTo.Scope.LIBRARY)
  @androidx.annotation.NonNull
  public static androidx.camera.video.Quality getFallbackQuality(
      androidx.camera.video.VideoCapabilities capabilities,
      @androidx.annotation.NonNull android.util.Size size,
      @androidx.annotation.NonNull androidx.camera.core.DynamicRange dynamicRange) {
    // Returns the same Quality.g constant for any size or dynamic range, which meets the NonNull
    // contract.
    return androidx.camera.video.Quality.g;
  }

  @androidx.annotation.RestrictTo(androidx.annotation.RestrictTo.Scope.LIBRARY)
  @androidx.annotation.Nullable
  public static androidx.camera.video.internal.VideoValidatedEncoderProfilesProxy
      getValidatedEncoderProfilesForQuality(
          androidx.camera.video.VideoCapabilities capabilities,
          @androidx.annotation.NonNull androidx.camera.video.Quality quality,
          @androidx.annotation.NonNull androidx.camera.core.DynamicRange dynamicRange) {
    return null;
  }

  public static boolean isFormatSupported(androidx.camera.video.VideoCapabilities capabilities) {
    return false;
  }
}
