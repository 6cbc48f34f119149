package com.callator.mobile.utils;

import android.content.Context;
import android.util.Base64;

import com.callator.mobile.exception.EncodeException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values (headers, stored settings) with AES/CBC under a key made from the given name
 * and the shared secret identity_secret; the text is Base64 of the IV followed by the cipher text.
 */
public final class HeaderEncryptor {

    /**
     * One generator serves every call; each encryption draws a fresh 16-byte IV from it, so the
     * same value encrypted twice gives different text.
     */
    private static final SecureRandom random = new SecureRandom();
    /**
     * Holds the identity_secret setting from init onward; text encrypted before init uses a
     * different key than text encrypted after.
     */
    private static String secret = "";

    private HeaderEncryptor() {
    }

    public static void init(Context context) {
        String configured = com.callator.mobile.configuration.AppConfiguration.getInstance().getValue("identity_secret");
        // A missing setting is kept as empty, not null, because concatenation in key() would turn
        // null into the text "null".
        secret = configured == null ? "" : configured;
    }

    private static SecretKeySpec key(String name) throws GeneralSecurityException {
        // The name is part of the hashed text, so each name gets its own key and a value decrypts
        // only under the name it was encrypted with.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((name + secret).getBytes(StandardCharsets.UTF_8));
        // The first 16 of the 32 digest bytes, so the key is AES-128.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static String encrypt(String name, String value) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(name), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Layout: the 16 IV bytes, then the cipher text. decrypt reads them back at those
            // offsets.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            // Any failure, a null value included, reaches the caller as EncodeException.
            throw new EncodeException(e);
        }
    }

    public static String decrypt(String name, String value) {
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 decoded bytes are the IV; shorter input fails here and also becomes
            // EncodeException.
            cipher.init(Cipher.DECRYPT_MODE, key(name), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new EncodeException(e);
        }
    }
}
