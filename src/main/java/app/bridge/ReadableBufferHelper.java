/*
 * Static close hook for a gRPC ReadableBuffer whose body leaves the buffer untouched.
 */
package app.bridge;

import io.grpc.internal.ReadableBuffer;

public final class ReadableBufferHelper {
    public static void closeBuffer(ReadableBuffer buffer) {
    }
}
