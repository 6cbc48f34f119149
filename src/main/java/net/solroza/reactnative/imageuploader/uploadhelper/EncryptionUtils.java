/*
 * Encrypts files and byte arrays with AES, and byte arrays with RSA, on top of a static Cipher
 * shared by every instance. The constructor and generateAesKey both set that cipher to a fresh
 * "AES" instance. encryptFile initializes it and streams the input file through a
 * CipherInputStream into the output file, reporting the outcome in a map instead of throwing. The
 * byte-array methods each build their own Cipher, and readPublicKey supplies a key that
 * encryptWithRsa can take; construct an instance before calling encryptFile so the cipher is set.
 */
package net.solroza.reactnative.imageuploader.uploadhelper;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This Class holds all encryption related methods
 *
 */
public class EncryptionUtils
{
    public static String TAG = "EncryptionUtils";
    /**
     * Static, so every instance and call shares one Cipher; each call to generateAesKey replaces
     * it with a new, uninitialized instance.
     */
    public static Cipher cipher;
    /**
     * Reassigned by each encryptFile call and closed in its finally block.
     */
    public static CipherInputStream cipherInputStream;
    public static FileOutputStream outputStream;
    public static PublicKey publicKey;
    /**
     * Holds the last key made by encryptWithGeneratedKey, so the caller can read it after
     * encrypting.
     */
    public static Key key;
    public Context context;

    public EncryptionUtils(Context context) {

        this.context = context;

        try {

            // Giving only the algorithm name leaves the mode and padding to the provider's
            // default.
            cipher = Cipher.getInstance("AES");

        } catch (NoSuchAlgorithmException e) {
            // If this lookup fails, cipher keeps its earlier value, which is null on first use;
            // encryptFile then fails at cipher.init and reports "Exception - null".
            StringBuilder stringBuilderAesCipherInstance = new StringBuilder().append("EncryptionUtils: ")
                .append(e.getMessage()).append(" Cause: ").append(e.getCause());

        } catch (NoSuchPaddingException e) {
            StringBuilder stringBuilderAesCipherInstance = new StringBuilder().append("EncryptionUtils: ")
                .append(e.getMessage()).append(" Cause: ").append(e.getCause());

        } catch (Exception exception) {
            StringBuilder stringBuilderAesCipherInstance = new StringBuilder().append("EncryptionUtils: ")
                .append(exception.getMessage()).append(" Cause: ").append(exception.getCause());
        }
    }

    /**
     *
     * @param input - encrypting file
     * @param outputFile - encrypted file
     * @param publicKey - encryption key
     * @return result and stackTrace
     *
     */
    public HashMap<String, String> encryptFile(File input, File outputFile, Key publicKey)
    {
        String result = "ok";
        String stackTrace = "";
        HashMap<String, String> hashMap = new HashMap<String, String>();

        try {

            // Initialized on every call, because generateAesKey may have swapped in an
            // uninitialized cipher.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            cipherInputStream = new CipherInputStream(new FileInputStream(input), cipher);
            outputStream = new FileOutputStream(outputFile);

            int nextByte;
            // The stream encrypts as it is read and returns -1 only after the final, padded block
            // has been delivered.
            while ((nextByte = cipherInputStream.read()) != -1) {

                outputStream.write(nextByte);
            }

            outputStream.close();

        } catch (InvalidKeyException e) {

            result = "InvalidKeyException - " + e.getMessage();
            stackTrace = Log.getStackTraceString(e);
            deleteFile(outputFile);

        } catch (FileNotFoundException e) {

            result = "FileNotFoundException - " + e.getMessage();
            stackTrace = Log.getStackTraceString(e);
            deleteFile(outputFile);

        } catch (IOException e) {

            result = "IOException - " + e.getMessage();
            stackTrace = Log.getStackTraceString(e);
            deleteFile(outputFile);

        } catch (Exception e) {

            StringBuilder stringBuilderAesCipherInstance = new StringBuilder().append("aesEncrypt: ")
                .append(e.getMessage()).append(" Cause: ").append(e.getCause());

            result = "Exception - " + e.getMessage();
            stackTrace = Log.getStackTraceString(e);
            deleteFile(outputFile);

        } finally {

            try {
                if (cipherInputStream != null) {
                    cipherInputStream.close();
                }
            } catch (IOException e) {

                StringBuilder stringBuilderAesCipherInstance = new StringBuilder().append("aesEncrypt : cipherIn ")
                    .append(e.getMessage()).append(" Cause: ").append(e.getCause());

                // A close failure is appended, so even a successful run can report
                // "ok\n--IOException - cipherIn.close() - ...".
                result += "\n--IOException - cipherIn.close() - " + e.getMessage();
                stackTrace += "\n--" + Log.getStackTraceString(e);
            }
        }

        hashMap.put("result", result);
        hashMap.put("stackTrace", stackTrace);

        return hashMap;
    }

    /**
     *
     * @param pass - byte array need to be encrypting
     * @return encrypted byte
     *
     */
    public byte[] encryptWithGeneratedKey(byte[] pass) {
        byte[] encodedBytes = null;

        // A null from generateAesKey makes key.getEncoded() throw outside the try, so that
        // NullPointerException reaches the caller.
        key = generateAesKey();
        SecretKeySpec secretKeySpec = new SecretKeySpec(
                key.getEncoded(),
                "AES");

        try {
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // Any failure in the try leaves encodedBytes null, which is what the caller receives.
            encodedBytes = c.doFinal(pass);
        } catch(Exception e) {}

        return encodedBytes;
    }

    /**
     *
     * @param pass - byte array need to encrypt
     * @param publicKey - encryption key
     *
     * @return encrypted byte
     */
    public byte[] encryptWithKey(byte[] pass, Key publicKey) {
        byte[] encodedBytes = null;

        // Only the key's encoded bytes are used; they must be 16, 24 or 32 bytes long, or init
        // throws and null is returned.
        SecretKeySpec secretKeySpec = new SecretKeySpec(
            publicKey.getEncoded(),
            "AES");

        try {
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            encodedBytes = c.doFinal(pass);
        } catch(Exception e) {}

        return encodedBytes;
    }

    public Key generateAesKey()
    {
        Key aesKey = null;

        SecretKeySpec secretKey;

        try {

            cipher = Cipher.getInstance("AES");

            SecureRandom secRandom = new SecureRandom();

            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A 128-bit key gives 16 encoded bytes.
            generator.init(128, secRandom);

            secretKey = new SecretKeySpec(generator.generateKey().getEncoded(), "AES");



            aesKey = secretKey;

        } catch (Exception e) {

            new StringBuilder().append("AES secret key spec error> Message: ")
                .append(e.getMessage()).append(" Cause: ").append(e.getCause());
        }

        return aesKey;
    }

    /**
     * delete() reports failure by returning false, which is ignored here, so a file that cannot be
     * removed stays.
     */
    public final void deleteFile(File outputFile)
    {
        try {
            outputFile.delete();
        } catch (SecurityException e) {

            StringBuilder stringBuilder = new StringBuilder().append("fileDelete :")
                .append(e.getMessage()).append(" Cause: ").append(e.getCause());

        }
    }

    public PublicKey readPublicKey()
    {
        PublicKey publicKey = null;
        ObjectInputStream inputStream = null;
        try {

            // The asset must hold a Java-serialized PublicKey object; a wrong type fails the cast
            // and, like any other failure, yields null.
            inputStream = new ObjectInputStream(context.getAssets().open("o2a_image_enc_public.key"));

            publicKey = ((PublicKey) inputStream.readObject());
            inputStream.close();

        } catch (Exception e) {
        } finally{

            if(inputStream != null){

                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }

        return publicKey;
    }

    public byte[] encryptWithRsa(byte[] pass, PublicKey publicKey) {
        byte[] encodedBytes = null;

        try {
            // PKCS#1 v1.5 padding caps the input at the key size minus 11 bytes, e.g. 245 bytes
            // for a 2048-bit key, so a 16-byte AES key fits.
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, publicKey);
            encodedBytes = c.doFinal(pass);
        } catch(Exception e) {}

        return encodedBytes;
    }

}
