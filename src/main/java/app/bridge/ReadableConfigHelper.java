/*
 * Each method calls readableConfig.a() afresh and makes exactly one call on the result, returning
 * that result unchanged. Every lookup, and addOptionMatcher too, therefore goes to whatever a()
 * returns at that moment.
 */
package app.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ReadableConfig;

import java.util.Set;

/**
 * Forwards each lookup to the Config held by the ReadableConfig.
 */
public final class ReadableConfigHelper {
    public static boolean containsOption(final ReadableConfig readableConfig, @NonNull final Config.Option<?> option) {
        return readableConfig.a().e(option);
    }

    public static void addOptionMatcher(final ReadableConfig readableConfig, @NonNull final String tag, @NonNull final Config.OptionMatcher optionMatcher) {
        readableConfig.a().f(tag, optionMatcher);
    }

    @NonNull
    public static Config.OptionPriority getOptionPriority(final ReadableConfig readableConfig, @NonNull final Config.Option<?> option) {
        // Returns a single priority for the option, whereas getPriorities below returns a set for
        // the same option.
        return readableConfig.a().k(option);
    }

    @NonNull
    public static Set<Config.OptionPriority> getPriorities(final ReadableConfig readableConfig, @NonNull final Config.Option<?> option) {
        return readableConfig.a().i(option);
    }

    @NonNull
    public static Set<Config.Option<?>> getAllOptions(final ReadableConfig readableConfig) {
        // This is the same h() call that drives the per-option loop in
        // ConfigMergeHelper.mergeConfigs.
        return readableConfig.a().h();
    }

    @Nullable
    public static <ValueT> ValueT retrieveOption(final ReadableConfig readableConfig, @NonNull final Config.Option<ValueT> option) {
        // The result is typed by the option's ValueT and may be null, so callers must handle that
        // case.
        return readableConfig.a().c(option);
    }

    @Nullable
    public static <ValueT> ValueT retrieveOptionWithDefault(final ReadableConfig readableConfig, @NonNull final Config.Option<ValueT> option, @Nullable final ValueT value) {
        // The fallback goes in as j's second argument, the same position ImageInputConfigHelper
        // and ConfigMergeHelper use for their defaults.
        return readableConfig.a().j(option, value);
    }

    @Nullable
    public static <ValueT> ValueT retrieveOptionWithPriority(final ReadableConfig readableConfig, @NonNull final Config.Option<ValueT> option, @NonNull final Config.OptionPriority optionPriority) {
        // The requested priority goes through unchanged as g's second argument, next to the
        // option.
        return readableConfig.a().g(option, optionPriority);
    }
}
