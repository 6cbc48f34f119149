/*
 * Turns a JavaScript image record into a row of the capture table and reports the result through
 * one of two callbacks. saveCapture reads id, url, imageFile and uploadSelector, inserts a new
 * Capture when the id is unknown, and otherwise updates the stored record's image path.
 */
package net.solroza.reactnative.imageuploader.dbhelper;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.IOException;

public class CaptureDb {

    public static final String tag = "CaptureDbPlugin";

    /**
     * Always the process-wide handler from CaptureDbHandler.getInstance, so every CaptureDb writes
     * to the same database.
     */
    public CaptureDbHandler dbHandler;

    public CaptureDb(Context context) {
        dbHandler = CaptureDbHandler.getInstance(context);
    }

    public void saveCapture(ReadableMap imageInfo,Callback errorCallback,Callback successCallback) {

        try {

            // A key-value view of a JavaScript object
            Log.d(tag, "ReadableMap " + imageInfo);

            String id = imageInfo.getString("id");
            String url = imageInfo.getString("url");
            String imageFile = imageInfo.getString("imageFile");
            String uploadSelector = imageInfo.getString("uploadSelector");

            Log.d(tag, "ID: " + id);
            Log.d(tag, "URL: " + url);
            Log.d(tag, "Image File: " + imageFile);
            Log.d(tag, "uploadSelector: " + uploadSelector);

            // File.length() gives 0 for a missing file, so an absent image is still recorded with
            // size "0".
            File file = new File(imageFile);

            Capture c = dbHandler.getCaptureById(id);

            if (c == null) {
                    // Arguments follow the column order getCaptureById reads, so uploadSelector
                    // lands in the encryption slot, status starts as not_ok and attempts as 0;
                    // size is the byte length as text, e.g. a 2048-byte file stores "2048".
                    c = new Capture(id, url, file.getAbsolutePath(), Long.toString(file.length()), null, uploadSelector, "not_ok", "0");
                    // then save the new Capture in the database
                    try {
                        dbHandler.insertCapture(c);
                        // Success is reported whenever insertCapture returns, since insert
                        // failures surface as a return value rather than an exception.
                        successCallback.invoke(true);
                    } catch (IOException e) {
                        errorCallback.invoke(e.getMessage());
                    }
            } else {
                // Only the image path changes for an existing id, stored as given rather than made
                // absolute, and the size column keeps its old value.
                c.setImageFile(imageFile);
                dbHandler.updateCapture(c);
                successCallback.invoke(true);
            }
        } catch (Exception e) {
            // Any exception thrown while reading the map or touching the database ends here, so
            // exactly one callback fires per call.
            errorCallback.invoke((e.getMessage()));
        }
    }
}
