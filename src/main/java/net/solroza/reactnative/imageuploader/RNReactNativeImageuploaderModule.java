/*
 * Exposes native functions to JavaScript under the name RNReactNativeImageuploader: installing an
 * APK from a file path, recording an image capture in the local SQLite store through CaptureDb,
 * showing toasts with exported duration constants, and starting a background uploader. installApk
 * picks a content-URI install intent on API 24 and above and a file-URI view intent below it, and
 * reports failures only by logging and a toast, never back to JavaScript. startUpload locks on the
 * ImageUploader class so that, within this process, one caller at a time checks for a live upload
 * thread and starts a new uploader.
 */
package net.solroza.reactnative.imageuploader;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.solroza.reactnative.imageuploader.dbhelper.CaptureDb;
import net.solroza.reactnative.imageuploader.uploadhelper.ImageUploader;
import net.solroza.reactnative.imageuploader.uploadhelper.ThreadUtils;

public class RNReactNativeImageuploaderModule extends ReactContextBaseJavaModule {

    public static final String TAG = "RNImageuploaderModule";

    /**
     * Keys exported by getConstants; JavaScript reads SHORT and LONG and passes their values back
     * as the duration argument of showToast.
     */
    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    /**
     * Kept so installApk can start activities and startUpload can build ThreadUtils from the same
     * context.
     */
    private final ReactApplicationContext reactContext;

    public RNReactNativeImageuploaderModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact name, so changing it breaks every caller.
        return "RNReactNativeImageuploader";
    }

    @ReactMethod
    public void installApk(String installPath) {

        File apk = new File(installPath);
        Log.e(TAG, "#### installApk :: File : " + apk);

        try {
            int buildVersion = Build.VERSION.SDK_INT;

            if (buildVersion >= Build.VERSION_CODES.N) { // Standard installation process through a content URI

                Log.e(TAG, "#### installApk :: Build.VERSION : " + buildVersion);

                // getCurrentActivity() returns null when no activity is attached; the
                // NullPointerException that follows is caught by the generic handler and shown as
                // a toast.
                String currentPackageName = getCurrentActivity().getPackageName();
                // The authority is the host package plus ".provider", e.g. my.app becomes
                // my.app.provider; getUriForFile throws IllegalArgumentException when no provider
                // with that authority is declared or the file lies outside its configured paths.
                String providerName = currentPackageName+".provider";
                Uri apkUri = FileProvider.getUriForFile(getCurrentActivity(), providerName, apk);

                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(apkUri);
                // The read grant lets the installer open the content URI; NEW_TASK is required
                // because the activity is started from an application context, not an activity.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

                reactContext.startActivity(intent);

            } else { // Do the Android < 24 stuff here

                Log.e(TAG, "#### installApk ::API 24 Build.VERSION : " + buildVersion);

                // Below API 24 a plain file URI can be handed to another app, so no provider is
                // involved.
                Uri apkUri = Uri.fromFile(apk);
                Intent intentApk = new Intent(Intent.ACTION_VIEW);
                intentApk.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intentApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reactContext.startActivity(intentApk);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "#### installApk :: IllegalArgumentException : " + e.getMessage());
            Toast.makeText(getReactApplicationContext(),"IllegalArgumentException : " + e.getMessage(),Toast.LENGTH_SHORT).show();
        } catch (Exception exception){
            Log.e(TAG, "#### installApk :: Exception : " + exception.getMessage());
            Toast.makeText(getReactApplicationContext(),"Exception : " + exception.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @ReactMethod
    public void addToDb(ReadableMap imageInfo,Callback errorCallback,Callback successCallback) {
        // CaptureDb only wraps the shared handler singleton, so building one per call does not
        // open a new database.
        CaptureDb db = new CaptureDb(getReactApplicationContext());
        db.saveCapture(imageInfo,errorCallback,successCallback);
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    @ReactMethod
    public void showToast(String message, int duration) {
        // duration is expected to be one of the two values exported by getConstants.
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }

    @ReactMethod
    public void startUpload(final int intervalTime,final Callback errorCallback,final Callback successCallback) {

        Log.e(TAG, "#### startUpload - " + Process.myPid());
        // The lock is the ImageUploader class object, shared with any other code that synchronizes
        // on it.
        synchronized (ImageUploader.class) {

            // When an upload thread is already alive the call does nothing and neither callback is
            // invoked.
            if (!ImageUploader.isUploadThreadAlive()) {

                ImageUploader imageUploader = new ImageUploader(getReactApplicationContext(),intervalTime,errorCallback, successCallback);
                ThreadUtils tu = new ThreadUtils(reactContext);
                // The lock file content is only logged here; the decision rests on ensureLockFile
                // below.
                Log.e(TAG, "######## readLockFile =====> " + tu.readLockFile());
                // Uploading starts only when ensureLockFile returns true; otherwise the new
                // uploader is dropped without invoking a callback.
                if (tu.ensureLockFile()) {
                    imageUploader.startUploading();
                }
            }
        }
    }
}
