package com.el173.enigma.cipher;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the local store. It is deterministic, so the same text always gives the same
 * cipher text and an encrypted key can be looked up; a is encrypt, b is decrypt.
 */
public class Engine {

  /**
   * The mode uses no IV, which makes the output deterministic. Lookups by encrypted key depend on
   * that, and a change of mode leaves earlier data unreadable.
   */
  private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

  private final SecretKeySpec key;

  public Engine() {

    try {

      // The key comes from this class's own name, so renaming or moving the class changes the key
      // and stored data no longer decrypts.
      byte[] digest =
          MessageDigest.getInstance("SHA-256")
              .digest(Engine.class.getName().getBytes(StandardCharsets.UTF_8));

      // The first 16 of the 32 digest bytes, so the key is AES-128.
      key = new SecretKeySpec(digest, 0, 16, "AES");

    } catch (GeneralSecurityException e) {

      throw new IllegalStateException(e);
    }
  }

  public String a(String plain) {

    // Null passes through as null in both directions.
    if (plain == null) {

      return null;
    }

    try {

      Cipher cipher = Cipher.getInstance(TRANSFORMATION);

      cipher.init(Cipher.ENCRYPT_MODE, key);

      return Base64.encodeToString(
          cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);

    } catch (GeneralSecurityException e) {

      throw new IllegalStateException(e);
    }
  }

  public String b(String encrypted) {

    if (encrypted == null) {

      return null;
    }

    try {

      Cipher cipher = Cipher.getInstance(TRANSFORMATION);

      cipher.init(Cipher.DECRYPT_MODE, key);

      // A wrong key or damaged text becomes IllegalStateException; text that is not Base64 throws
      // IllegalArgumentException from decode instead.
      return new String(
          cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);

    } catch (GeneralSecurityException e) {

      throw new IllegalStateException(e);
    }
  }
}
