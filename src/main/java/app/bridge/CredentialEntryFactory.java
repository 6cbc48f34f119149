/*
 * Calls the platform CredentialEntry constructor from a static method, passing the option and
 * slice through unchanged.
 */
package app.bridge;

import android.app.slice.Slice;
import android.service.credentials.BeginGetCredentialOption;
import android.service.credentials.CredentialEntry;

/**
 * Factory for CredentialEntry
 */
public final class CredentialEntryFactory {
    public static CredentialEntry createCredentialEntry(BeginGetCredentialOption option, Slice slice) {
        return new CredentialEntry(option, slice);
    }
}
