/*
 * mergeConfigs seeds a mutable bundle from config2, or from an empty one, then runs mergeOption
 * once for each option of config1 and wraps the result as an OptionsBundle. hasRequiredPriority is
 * a separate check on two priorities.
 */
package app.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ImageOutputConfig;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.utils.ResolutionSelectorUtil;
import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.util.Objects;

/**
 * Merges two configs: options of the first are written over the second,
 * resolution selectors of both are combined.
 */
public final class ConfigMergeHelper {
    @NonNull
    public static Config mergeConfigs(@Nullable Config config1, @Nullable Config config2) {
        // With neither config present, the result comes straight from OptionsBundle.n0() and no
        // mutable bundle is built.
        if (config1 == null && config2 == null) {
            return OptionsBundle.n0();
        }

        // config2 seeds the bundle through r0; when config2 is null, q0 supplies the starting
        // bundle instead.
        MutableOptionsBundle mutableOptionsBundle = config2 != null
                ? MutableOptionsBundle.r0(config2)
                : MutableOptionsBundle.q0();

        if (config1 != null) {
            for (Config.Option<?> option : config1.h()) {
                mergeOption(mutableOptionsBundle, config2, config1, option);
            }
        }

        return OptionsBundle.o0(mutableOptionsBundle);
    }

    public static void mergeOption(@NonNull MutableOptionsBundle mutableOptionsBundle,
                                   @NonNull Config config2, @NonNull Config config1,
                                   @NonNull Config.Option<?> option) {
        if (Objects.equals(option, ImageOutputConfig.s)) {
            ResolutionSelector resolutionSelector1 = (ResolutionSelector) config1.j(option, null);
            // config2 may be null, in which case it contributes no selector.
            ResolutionSelector resolutionSelector2 = config2 != null
                    ? (ResolutionSelector) config2.j(option, null)
                    : null;
            // Order matters here: config2's selector goes first and config1's second, and either
            // one may be null.
            ResolutionSelector merged = ResolutionSelectorUtil.a(resolutionSelector2, resolutionSelector1);
            // The combined selector is stored under config1's priority for this option, the same
            // priority the else branch uses.
            mutableOptionsBundle.t(option, config1.k(option), merged);
        } else {
            mutableOptionsBundle.t(option, config1.k(option), config1.c(option));
        }
    }

    public static boolean hasRequiredPriority(@NonNull Config.OptionPriority priority1, @NonNull Config.OptionPriority priority2) {
        // Any other pairing gives false, including one where only one side is REQUIRED.
        return priority1 == Config.OptionPriority.REQUIRED && priority2 == Config.OptionPriority.REQUIRED;
    }
}
