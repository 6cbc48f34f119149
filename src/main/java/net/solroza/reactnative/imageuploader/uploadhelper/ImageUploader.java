/*
 * Drains a database-backed queue of image captures on a background thread, encrypting JPEG files
 * and posting each capture to its own URL. The constructor creates one AES key, encrypts it with
 * the RSA public key, and stores both in static fields that processCapture later reads. run loops
 * while running is true: it refreshes the lock file, takes a snapshot of all captures and calls
 * processCapture until the snapshot is used up, then sleeps. processCapture encrypts, counts
 * attempts, saves the capture and hands it to sendCapture. The database row and the file are
 * deleted only after the server reports success.
 */
package net.solroza.reactnative.imageuploader.uploadhelper;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Iterator;

import net.solroza.reactnative.imageuploader.dbhelper.Capture;
import net.solroza.reactnative.imageuploader.dbhelper.CaptureDbHandler;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that keeps iterating over the queue ( stored in database )
 * and tries to upload one image at a time.
 */

public class ImageUploader implements Runnable {

    public static final String TAG = "ImageUploader";
    public static final String NO_ENCRYPT = "noencrypt";
    public static final String ENCRYPT = "encrypt";

    /**
     * Set in the constructor, as are encryptionKey and encryptedKeyBytes. Each new ImageUploader
     * replaces all three for every instance, since they are static.
     */
    public static PublicKey publicKey;
    /**
     * Pause after a pass that threw: 10 000 ms.
     */
    public static final int THREAD_SLEEP_EXCEPTION_TIME = 1000 * 10;
    /**
     * Pause between full passes over the queue: 30 000 ms.
     */
    public static final int THREAD_SLEEP_IDEAL_TIME = 1000 * 30;
    /**
     * The RSA-encrypted form of encryptionKey. It is Base64-encoded into encodedKey and stored on
     * each successfully encrypted capture as its AES key.
     */
    public static byte[] encryptedKeyBytes;
    public static Key encryptionKey;
    /**
     * Holds the last Base64 key written to a capture; it stays empty until the first encryption
     * succeeds.
     */
    public static String encodedKey = "";


    /**
     * Created in the constructor. A Thread may be started only once, so startUploading works once
     * per instance.
     */
    public static Thread uploadThread;
    // Flag to make the thread running
    public static boolean running = false;

    public EncryptionUtils encryptionUtils = null;
    public ThreadUtils threadUtils = null;

    public CaptureDbHandler dbHandler;
    public Context context = null;
    public int uploadLimit;
    public Callback errorCallback;
    public Callback successCallback;

    /**
     * Key setup happens here, on the caller's thread, before the upload thread is created, so the
     * thread always finds the key fields filled.
     */
    public ImageUploader(Context context, int uploadLimit, Callback errorCallback, Callback successCallback) {
        this.dbHandler = CaptureDbHandler.getInstance(context);
        this.context = context;
        this.uploadLimit = uploadLimit;
        this.errorCallback = errorCallback;
        this.successCallback = successCallback;

        encryptionUtils = new EncryptionUtils(this.context);
        threadUtils = new ThreadUtils(this.context);

        encryptionKey = encryptionUtils.generateAesKey();
        publicKey = encryptionUtils.readPublicKey();
        encryptedKeyBytes = encryptionUtils.encryptWithRsa(encryptionKey.getEncoded(), publicKey);

        // The thread runs this object's run method; nothing starts until startUploading is called.
        uploadThread = new Thread(this);
    }


    /**
     * Computes the MD5 digest of the file at the given path.
     */
    public static byte[] computeMd5(String filePath) throws Exception {
        // Reads in 1024-byte chunks until read returns -1; a read of 0 bytes adds nothing to the
        // digest. A missing file throws before any digest is made.
        InputStream inputStream = new FileInputStream(filePath);
        byte[] buffer = new byte[1024];
        MessageDigest digest = MessageDigest.getInstance("MD5");
        int numRead = 0;
        do {
            numRead = inputStream.read(buffer);
            if (numRead > 0) {
                digest.update(buffer, 0, numRead);
            }
        } while (numRead != -1);
        inputStream.close();
        // Returns 16 bytes, which computeMd5Hex turns into 32 hex characters.
        return digest.digest();
    }

    /**
     * Handles at most one capture from the iterator. It returns true when a capture was taken,
     * whatever happened to it, and false when the iterator is empty; run calls it until it returns
     * false. Being static synchronized, calls from any instance run one at a time.
     */
    public static synchronized boolean processCapture(Iterator<Capture> it, EncryptionUtils encryptionUtils, CaptureDbHandler dbHandler) {
        if (it.hasNext()) {
            String md5Checksum = "";
            String md5EncImgChecksum = "";
            String exception = "NO_EXCEPTION";
            String printStackTrace = "EMPTY_STACKTRACE";
            File imgEncFile = null;
            String encryptionResult = "";
            //getImagefile
            Capture capture = it.next();
            Log.d(TAG, "Capture ID - " + capture.getId());
            Log.d(TAG, "Capture imageSize - " + capture.getImageSize());
            Log.d(TAG, "Capture setAesKey - " + capture.getAesKey());
            Log.d(TAG, "Capture Image File Name - " + capture.getImageFile());
            Log.d(TAG, "Capture Encryption - " + capture.getEncryption());
            Log.d(TAG, "Capture Image Status - " + capture.getImageStatus());
            Log.d(TAG, "Capture No Of Attempts - " + capture.getNoOfAttempts());

            // if encryption is not noencrypt
            // and if image file is jpg
            if (!(NO_ENCRYPT.equals(capture.getEncryption()))
                    && capture.getImageFile().substring(Math.max(0, capture.getImageFile().length() - 3)).equalsIgnoreCase("jpg")) {
                // Only captures whose encryption is not noencrypt and whose file name ends in jpg,
                // in any letter case, reach this block. Other captures keep their stored status
                // and attempt count.
                try {
                    File imgFile = new File(capture.getImageFile());
                    // The encrypted output goes next to the source file, named by the capture id
                    // with an .enc extension.
                    imgEncFile = new File(imgFile.getParent(), capture.getId() + ".enc");
                    md5Checksum = ImageUploader.computeMd5Hex(capture.getImageFile());
                    int imageSize = (int) imgFile.length();
                    Log.d(TAG, "##### Original File Size : " + imageSize);

                    // Encryption is tried only while the stored count is 3 or less. Above that,
                    // the capture is marked not_ok without touching the file.
                    if (Integer.valueOf(capture.getNoOfAttempts()) <= 3) {
                        Log.d(TAG, "##### getNoOfAttempts : " + capture.getNoOfAttempts());
                        // encryptFile reports through this map: result is ok on success; otherwise
                        // it holds the error text, and stackTrace holds the trace.
                        HashMap<String, String> classLogs = encryptionUtils.encryptFile(imgFile, imgEncFile, encryptionKey);
                        encryptionResult = classLogs.get("result");
                        if (encryptionResult.equals("ok")) {
                            md5EncImgChecksum = ImageUploader.computeMd5Hex(imgEncFile.getAbsolutePath());
                            Log.d(TAG, "##### getMD5Checksum :: inFile : " + md5Checksum);
                            Log.d(TAG, "##### getMD5Checksum :: outFile : " + md5EncImgChecksum);

                            // Once the encrypted copy exists, the plain file is removed and the
                            // capture points at the .enc file, so later sends use the encrypted
                            // bytes.
                            boolean inFileDelt = imgFile.delete();
                            Log.d(TAG, "In File delete results:" + inFileDelt);
                            capture.setImageFile(imgEncFile.getAbsolutePath());
                            encodedKey = Base64.encodeToString(encryptedKeyBytes, Base64.DEFAULT);
                            capture.setAesKey(encodedKey);
                            capture.setImageStatus("ok");
                        } else {
                            exception = classLogs.get("result");
                            printStackTrace = classLogs.get("stackTrace");
                            Log.d(TAG, "encryptionResult : " + encryptionResult);
                            Log.d(TAG, "stackTrace : " + printStackTrace);
                            capture.setImageStatus("not_ok");
                            // With a stored count of 2 or more, a failed encryption also uploads
                            // the device log to the host's log tracker.
                            if (Integer.valueOf(capture.getNoOfAttempts()) >= 2) {
                                Logger.uploadLogcat(capture.getId(), capture.getUrl());
                            }
                        }
                    } else {
                        Log.d(TAG, "##### moOfAttempts  failed: " + capture.getNoOfAttempts());
                        capture.setImageStatus("not_ok");
                    }

                    // The count goes up by one and is saved on every pass through this block,
                    // whether encryption worked or not. Counts are stored as decimal strings.
                    capture.setNoOfAttempts(String.valueOf(Integer.valueOf(capture.getNoOfAttempts()) + 1));
                    dbHandler.updateCapture(capture);

                } catch (Exception e) {
                    // An exception also marks the capture not_ok and still counts as an attempt.
                    // Its message and trace are the ones sent to the server.
                    exception = "Exception - " + e.getMessage();
                    printStackTrace = Log.getStackTraceString(e);
                    Log.d(TAG, "encryptionResult : " + exception);
                    Log.d(TAG, "stackTrace : " + printStackTrace);
                    capture.setImageStatus("not_ok");

                    capture.setNoOfAttempts(String.valueOf(Integer.valueOf(capture.getNoOfAttempts()) + 1));
                    dbHandler.updateCapture(capture);
                }
            }

            // A capture is sent when its status is ok, or once its count reaches 3 even if it is
            // not_ok, so the server also receives failures with their error text. Example: the
            // stored count is 2 and encryption fails; the count becomes 3 and the unencrypted file
            // is sent with status not_ok. Otherwise the capture stays queued for the next pass.
            if (capture.getImageStatus().equals("ok") || Integer.parseInt(capture.getNoOfAttempts()) >= 3) {
                if (sendCapture(capture, md5Checksum, md5EncImgChecksum, exception, printStackTrace)) {
                    // The row and the file are removed only after the server confirms; a failed
                    // send keeps both for a later pass.
                    dbHandler.deleteCapture(capture);
                    try {
                        File toDelete = new File(capture.getImageFile());
                        if (toDelete.exists()) {
                            toDelete.delete();
                            Log.d(TAG, String.valueOf(toDelete));
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "File Delete Exception - " + e.getMessage());
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Adding 0x100 before formatting gives three hex digits, and substring(1) drops the leading 1,
     * so each byte becomes exactly two digits. For example, 0x0a becomes 266, then "10a", then
     * "0a".
     */
    public static String computeMd5Hex(String inFile) throws Exception {
        byte[] b = ImageUploader.computeMd5(inFile);
        String result = "";
        for (int i = 0; i < b.length; i++) {
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    /**
     * Returns false before any instance is built, and also before the most recently built thread
     * starts or after it has finished.
     */
    public static boolean isUploadThreadAlive() {
        if (uploadThread == null) {
            return false;
        }
        return uploadThread.isAlive();
    }


    /**
     * Posts the capture's current file, Base64-encoded, as form fields together with its status,
     * checksums and error text. Returns true only when the response is 2xx and its JSON sets
     * success to true. Any other outcome, including a missing file, a network error or a malformed
     * reply, is logged and returns false.
     */
    public static boolean sendCapture(Capture capture, String md5Checksum, String md5EncImgChecksum, String exception, String printStackTrace) {
        Log.d(TAG, "URL - " + capture.getUrl());
        boolean success = false;
        String imageStatus = capture.getImageStatus();
        try {

            Log.d(TAG, "capture.getImageFile() - " + capture.getImageFile());
            File file = new File(capture.getImageFile());

            Log.d(TAG, "1 id - " + capture.getId());
            Log.d(TAG, "2 imageSize - " + capture.getImageSize());
            Log.d(TAG, "3 aesKey - " + capture.getAesKey());
            Log.d(TAG, "4 imageFile - " + capture.getImageFile());
            Log.d(TAG, "5 encryption - " + capture.getEncryption());
            Log.d(TAG, "6 imageStatus - " + capture.getImageStatus());
            Log.d(TAG, "7 noOfAttempts - " + capture.getNoOfAttempts());

            Log.d(TAG, "file - " + file);
            // The whole file is loaded into memory with one read call. readStatus is -1 only if
            // the stream is already at its end.
            int size = (int) file.length();
            byte[] bytes = new byte[size];
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
            int readStatus;
            try {
                readStatus = in.read(bytes, 0, size);
            } finally {
                in.close();
            }

            Log.d(TAG, "size ->" + size);
            Log.d(TAG, "readStatus ->" + readStatus);

            // img_size and image_size_original both carry the size of the file being sent, which
            // after encryption is the .enc file.
            String sizeString = Integer.toString(size);
            if (readStatus != -1) {

                OkHttpClient client = new OkHttpClient();
                String kay = capture.getAesKey();
                // Captures that were never encrypted have no key, so a fixed marker is sent in its
                // place.
                if (kay == null) {
                    kay = "NOT_ENCRYPTED";
                }
                Log.d(TAG, "######### aesKeyValue :: " + kay);
                // enc_sts is always 1 and file_typ is always jpg, whatever the capture's
                // encryption setting.
                FormBody formBody = new FormBody.Builder()
                        .add("order_id", capture.getId())
                        .add("img_size", sizeString)
                        .add("enc_sts", "1")
                        .add("image_size_original", sizeString)
                        .add("image_status", imageStatus)
                        .add("file_typ", "jpg")
                        .add("exception", exception)
                        .add("printStackTrace", printStackTrace)
                        .add("md5checksumImg", md5Checksum)
                        .add("md5checksumEncImg", md5EncImgChecksum)
                        .add("no_of_attempts", capture.getNoOfAttempts())
                        .add("encoded_asky", kay)
                        .add("my_pid", String.valueOf(android.os.Process.myPid()))
                        .add("my_tid", String.valueOf(android.os.Process.myTid()))
                        .add("img", Base64.encodeToString(bytes, Base64.DEFAULT))
                        .build();

                Log.d(TAG, "FormBody------------------" + formBody);

                Request request = new Request.Builder()
                        .url(capture.getUrl())
                        .post(formBody)
                        .build();

                Log.d(TAG, "Request-------------------" + request);
                Response reponseWs = FirebasePerfOkHttpClient.execute(client.newCall(request));
                Log.d(TAG, "Responce-------------------" + reponseWs);

                if (reponseWs.isSuccessful()) {
                    // The body is read once here. A 2xx reply without a boolean success field
                    // raises a JSONException and counts as a failure.
                    String jsonStr = reponseWs.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        Log.d(TAG, String.valueOf(jsonObject));
                        if (jsonObject.getBoolean("success")) {
                            success = true;
                            Log.d(TAG, "Success - " + capture.getId());
                        } else {
                            Log.d(TAG, "Failed - ServerError :" + capture.getId());
                        }
                    } catch (JSONException suck) {
                        Log.d(TAG, "ServerException - JSONException : XXXX Image Upload faild - " + suck.getMessage());
                    }

                }
            }
        } catch (IOException e) {
            Log.d(TAG, "Failed 1 - IOException : " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Failed 2 - Exception : " + e.getMessage());
        }
        return success;
    }

    /**
     * Deletes each entry directly inside the app cache directory. File.delete fails on
     * subdirectories that are not empty, so those stay.
     */
    public final void deleteCachedImages() {
        Log.d(TAG, "deleteAllImages :: Directory : " + context.getCacheDir().getAbsolutePath());
        File imgDirectory = new File(context.getCacheDir().getAbsolutePath());
        if (imgDirectory.isDirectory()) {
            String[] children = imgDirectory.list();
            for (int i = 0; i < children.length; i++) {
                new File(imgDirectory, children[i]).delete();
                Log.d(TAG, "deleteAllImages :: imgDirectory : " + children[i]);
            }
        }
    }

    /**
     * Throws IllegalThreadStateException if called a second time on the same instance.
     */
    public void startUploading() {
        uploadThread.start();
    }

    /**
     * Only clears the flag, so this returns before the thread stops; the loop exits after its
     * current pass and sleep. Because running is static, this also ends the loop of any other
     * instance.
     */
    public void stopUploading() {
        running = false;
    }

    /**
     * Each pass reloads all captures, so rows added during a sleep are picked up on the next pass.
     * An exception inside a pass closes the database and waits 10 s before retrying. An exception
     * that escapes the loop, such as an interrupted sleep, closes the database and reports its
     * message through errorCallback.
     */
    public void run() {
        try {
            running = true;
            while (running) {
                try {
                    threadUtils.updateLockFile();
                    Log.d(TAG, "Waiting to upload image count - " + dbHandler.getCount());
                    Iterator<Capture> it = dbHandler.getAllCaptures().iterator();
                    while (ImageUploader.processCapture(it, encryptionUtils, dbHandler)) ;
                    Thread.sleep(THREAD_SLEEP_IDEAL_TIME);
                } catch (Exception e) {
                    this.dbHandler.close();
                    Log.d(TAG, "Exception IN Loop - " + e.getMessage());
                    Thread.sleep(THREAD_SLEEP_EXCEPTION_TIME);
                }
            }
            // Reached only after stopUploading clears running.
            this.dbHandler.close();
            Thread.sleep(THREAD_SLEEP_IDEAL_TIME);
        } catch (Exception e) {
            this.dbHandler.close();
            Log.d(TAG, "Exception In Thread - " + e.getMessage());
            errorCallback.invoke(e.getMessage());
        }
    }
}
