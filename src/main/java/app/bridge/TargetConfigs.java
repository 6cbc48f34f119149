package app.bridge;

import androidx.camera.core.internal.TargetConfig;

public final class TargetConfigs {

  public static @androidx.annotation.NonNull Class<?> getTargetClass(
      androidx.camera.core.internal.TargetConfig<?> config) {
    return config.c(TargetConfig.I);
  }

  public static @androidx.annotation.Nullable Class<?> getTargetClassOrDefault(
      androidx.camera.core.internal.TargetConfig<?> config,
      @androidx.annotation.Nullable Class<?> defValue) {
    // defValue is passed to j unchanged, and its annotation allows it to be null.
    return config.j(TargetConfig.I, defValue);
  }

  public static @androidx.annotation.NonNull String getTargetName(
      androidx.camera.core.internal.TargetConfig<?> config) {
    // Uses key H, while the class getters use I, so swapping the keys would mix up the two values.
    return config.c(TargetConfig.H);
  }

  public static @androidx.annotation.Nullable String getTargetNameOrDefault(
      androidx.camera.core.internal.TargetConfig<?> config,
      @androidx.annotation.Nullable String defValue) {
    return config.j(TargetConfig.H, defValue);
  }
}
