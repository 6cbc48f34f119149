package app.bridge;

import java.nio.file.FileSystemException;

public final class FileSystemExceptionFactory {
    public static FileSystemException create(String str) {
        // The string is taken as the file path the exception reports.
        return new FileSystemException(str);
    }
}
