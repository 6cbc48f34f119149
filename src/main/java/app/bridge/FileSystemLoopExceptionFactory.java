/*
 * Returns, without throwing it, a new FileSystemLoopException for the given file.
 */
package app.bridge;

import java.nio.file.FileSystemLoopException;

public final class FileSystemLoopExceptionFactory {
    public static FileSystemLoopException create(String file) {
        return new FileSystemLoopException(file);
    }
}
