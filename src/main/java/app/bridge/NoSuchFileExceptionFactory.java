/*
 * Returns a new, unthrown NoSuchFileException built from file, other and reason.
 */
package app.bridge;

import java.nio.file.NoSuchFileException;

public final class NoSuchFileExceptionFactory {
    public static NoSuchFileException create(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }
}
