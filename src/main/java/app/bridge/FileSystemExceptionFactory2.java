package app.bridge;

import java.nio.file.FileSystemException;

/**
 * Wraps the three-argument FileSystemException constructor: file, other file, reason.
 */
public final class FileSystemExceptionFactory2 {

    public static FileSystemException create(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }
}
