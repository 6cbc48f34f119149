package app.bridge;

import android.app.slice.Slice;
import android.service.credentials.Action;

/**
 * Factory for constructing {@link Action} instances.
 */
public final class ActionFactory {
    /**
     * The slice is passed straight to the platform Action constructor.
     */
    public static Action create(Slice slice) {
        return new Action(slice);
    }
}
