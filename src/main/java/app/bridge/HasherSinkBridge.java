/*
 * Takes a Hasher as an explicit first argument and passes each write to the matching Hasher
 * method. Each one returns the Hasher's own result typed as PrimitiveSink, so calls can be
 * chained. Three names do not match the method they reach: putByteBuffer and putBytesRange go to
 * putBytes overloads, and putString goes to putUnencodedChars.
 */
package app.bridge;

import com.google.common.hash.Hasher;
import com.google.common.hash.PrimitiveSink;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Forwards each PrimitiveSink write to the given Hasher.
 */
public final class HasherSinkBridge {
    @CanIgnoreReturnValue
    public static PrimitiveSink putBoolean(Hasher _this, boolean value) {
        return _this.putBoolean(value);
    }

    @CanIgnoreReturnValue
    public static PrimitiveSink putByte(Hasher _this, byte value) {
        return _this.putByte(value);
    }

    @CanIgnoreReturnValue
    public static PrimitiveSink putByteBuffer(Hasher _this, ByteBuffer bytes) {
        return _this.putBytes(bytes);
    }

    @CanIgnoreReturnValue
    public static PrimitiveSink putBytes(Hasher _this, byte[] bytes) {
        return _this.putBytes(bytes);
    }

    @CanIgnoreReturnValue
    public static PrimitiveSink putBytesRange(Hasher _this, byte[] bytes, int off, int len) {
        // Only bytes[off] through bytes[off+len-1] are fed in; for example, off 2 and len 3 adds
        // the bytes at indexes 2, 3 and 4.
        return _this.putBytes(bytes, off, len);
    }

    @CanIgnoreReturnValue
    public static PrimitiveSink putChar(Hasher _this, char value) {
        return _this.putChar(value);
    }

    @CanIgnoreReturnValue
    public static PrimitiveSink putDouble(Hasher _this, double value) {
        return _this.putDouble(value);
    }

    @CanIgnoreReturnValue
    public static PrimitiveSink putFloat(Hasher _this, float value) {
        return _this.putFloat(value);
    }

    @CanIgnoreReturnValue
    public static PrimitiveSink putInt(Hasher _this, int value) {
        return _this.putInt(value);
    }

    @CanIgnoreReturnValue
    public static PrimitiveSink putLong(Hasher _this, long value) {
        return _this.putLong(value);
    }

    @CanIgnoreReturnValue
    public static PrimitiveSink putShort(Hasher _this, short value) {
        return _this.putShort(value);
    }

    @CanIgnoreReturnValue
    public static PrimitiveSink putStringWithCharset(Hasher _this, CharSequence chars, Charset charset) {
        // The text is encoded with the given charset first, so the same text under UTF-8 and
        // UTF-16 feeds different bytes and gives different hashes.
        return _this.putString(chars, charset);
    }

    @CanIgnoreReturnValue
    public static PrimitiveSink putString(Hasher _this, CharSequence chars) {
        // No charset is applied here: each char is fed in order, as if by putChar, so the result
        // can differ from putStringWithCharset for the same text.
        return _this.putUnencodedChars(chars);
    }
}
