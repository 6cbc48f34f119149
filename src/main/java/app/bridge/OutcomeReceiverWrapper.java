package app.bridge;

import android.os.OutcomeReceiver;

/**
 * Casts the given object to an OutcomeReceiver.
 */
public final class OutcomeReceiverWrapper {
    public static OutcomeReceiver toOutcomeReceiver(Object receiver) {
        // Unchecked cast: throws ClassCastException when receiver is not an OutcomeReceiver, and null
        // passes through.
        return (OutcomeReceiver) receiver;
    }
}
