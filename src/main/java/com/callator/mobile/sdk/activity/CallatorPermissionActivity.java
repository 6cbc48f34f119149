/*
 * Requests runtime permissions for a caller and reports back through a ResultReceiver passed in
 * the intent. onCreate reads the permission array and a request code (123 by default). If all are
 * already granted, or none turn out to be missing on the second check, it reports at once.
 * Otherwise it asks the system for only the missing ones and forwards the system's reply from
 * onRequestPermissionsResult. Every report goes through sendResult, which sends the bundle and
 * finishes the activity.
 */
package com.callator.mobile.sdk.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class CallatorPermissionActivity extends Activity {

    /**
     * Read from the "result_receiver" extra; sendResult calls it, so the launching intent must
     * supply it.
     */
    private ResultReceiver resultReceiver;

    /**
     * Returns null rather than an empty array when every permission is granted; onCreate checks
     * for null as well as for length 0.
     */
    private String[] filterUngrantedPermissions(String[] permissions) {
        ArrayList<String> ungrantedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(permissions[i]);
            }
        }
        String[] result = null;
        if (!ungrantedPermissions.isEmpty()) {
            result = ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
        }

        return result;
    }

    /**
     * Stops at the first missing permission; an empty array counts as all granted.
     */
    private boolean allPermissionsGranted(String[] permissions) {
        boolean result = true;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            resultReceiver = getIntent().getParcelableExtra("result_receiver");

            String[] permissions = getIntent().getStringArrayExtra("permissions_array");
            int requestCode = getIntent().getIntExtra("request_code", 123);
            // The grant array always has one element here, whatever the number of permissions. For
            // example, three granted permissions send a permissions array of length 3 with
            // grant_result [GRANTED], so receivers must not match the two arrays by index on this
            // path.
            if (allPermissionsGranted(permissions)) {
                int[] grantResult = new int[1];
                grantResult[0] = PackageManager.PERMISSION_GRANTED;
                sendResult(requestCode, permissions, grantResult);
            } else {
                String[] filteredPermissions = filterUngrantedPermissions(permissions);
                if (filteredPermissions != null && filteredPermissions.length > 0) {
                    ActivityCompat.requestPermissions(CallatorPermissionActivity.this, filteredPermissions, requestCode);
                } else {
                    int[] grantResult = new int[1];
                    grantResult[0] = PackageManager.PERMISSION_GRANTED;
                    sendResult(requestCode, permissions, grantResult);
                }
            }
        } else {
            finish();
        }
    }

    /**
     * The system's arrays cover only the filtered subset that was requested, not the full original
     * list.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sendResult(requestCode, permissions, grantResults);
    }

    /**
     * The bundle keys match the extras read in onCreate, and the request code doubles as the
     * result code.
     */
    private void sendResult(int requestCode, String[] permissions, int[] grantResults) {
        Bundle b = new Bundle();
        b.putStringArray("permissions_array", permissions);
        b.putIntArray("grant_result", grantResults);
        b.putInt("request_code", requestCode);
        resultReceiver.send(requestCode, b);
        finish();
    }
}
