package app.bridge;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.viewmodel.CreationExtras;

import org.jetbrains.annotations.NotNull;

/**
 * Gives view model owners a fixed set of creation extras.
 */
public final class CreationExtrasProvider {

    /**
     * Returns the default {@link CreationExtras} for the given
     * {@link HasDefaultViewModelProviderFactory}.
     */
    @NotNull
    public static CreationExtras getCreationExtras(HasDefaultViewModelProviderFactory owner) {
        // The owner is ignored; every caller gets the same shared empty extras, not the owner's
        // defaults.
        return androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
    }
}
