package app.bridge;

import android.app.slice.Slice;
import android.service.credentials.CreateEntry;

/**
 * Creates CreateEntry instances.
 */
public final class CreateEntryFactory {

    /**
     * Creates a CreateEntry instance.
     */
    public static CreateEntry create(Slice slice) {
        // The slice is passed straight to the platform CreateEntry constructor.
        return new CreateEntry(slice);
    }
}
