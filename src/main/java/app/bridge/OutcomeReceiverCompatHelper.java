/*
 * Static error hook for an OutcomeReceiverCompat; the body never touches the receiver.
 */
package app.bridge;

import androidx.annotation.NonNull;
import androidx.webkit.OutcomeReceiverCompat;

public final class OutcomeReceiverCompatHelper {
    public static void completeWithError(OutcomeReceiverCompat<?> receiver, @NonNull Throwable throwable) {
        // Intentionally empty: errors are ignored.
    }
}
