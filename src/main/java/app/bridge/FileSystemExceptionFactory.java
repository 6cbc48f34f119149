/*
 * Builds a java.nio FileSystemException from just a file path, or from a file, a second path and a
 * reason.
 */
package app.bridge;

import java.nio.file.FileSystemException;

public final class FileSystemExceptionFactory {
    public static FileSystemException create(String file) {
        return new FileSystemException(file);
    }

    public static FileSystemException create(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }
}
