/*
 * Debug screen with two buttons that swap R.id.callator_debug_main_container between an info
 * fragment and an ads-list fragment. The button for the shown fragment is colored with the primary
 * color and the other one white. afterViews finds and wires the buttons, then shows the info
 * fragment first. An options-menu item requests the permissions in
 * CallatorPermissionConst.PERMISSIONS through CallatorPermission and shows a toast with the
 * result.
 */
package com.callator.mobile.sdk.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.callator.mobile.sdk.fragments.debug.CallatorDebugAdsListFragment;
import com.callator.mobile.sdk.fragments.debug.CallatorDebugInfoFragment;
import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.mobile.sdk.permissions.CallatorPermission;
import com.callator.mobile.sdk.permissions.CallatorPermissionConst;
import com.callator.mobile.sdk.permissions.CallatorPermissionResponse;
import com.callator.mobile.sdk.permissions.CallatorPermissionResultCallback;
import com.callator.sdk.R;

public class CallatorDebugActivity extends AbstractActivity implements View.OnClickListener {

    private static final String LOG_TAG = "CallatorDebugActivity";

    /**
     * Holds the last fragment created; onClick commits a replace with this field.
     */
    private Fragment contentFragment;
    /**
     * Assigned in afterViews; showInfoFragment and onClick use it afterwards.
     */
    private FragmentManager fragmentManager;
    private Button debugInfoButton;
    private Button debugAdsListButton;

    private void showInfoFragment() {
        contentFragment = new CallatorDebugInfoFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.callator_debug_main_container, contentFragment);
        fragmentTransaction.commit();
        highlightInfoButton();
    }

    /**
     * The null checks let this run before afterViews has found the buttons.
     */
    private void highlightInfoButton() {
        if (debugInfoButton != null) {
            debugInfoButton.setTextColor(getResources().getColor(R.color.callator_primary_color));
        }
        if (debugAdsListButton != null) {
            debugAdsListButton.setTextColor(SurveyTheme.getColor("#FFFFFF"));
        }
    }

    private void highlightAdsListButton() {
        if (debugInfoButton != null) {
            debugInfoButton.setTextColor(SurveyTheme.getColor("#FFFFFF"));
        }
        if (debugAdsListButton != null) {
            debugAdsListButton.setTextColor(getResources().getColor(R.color.callator_primary_color));
        }
    }

    /**
     * Two empty strings are passed as the last arguments. The result arrives later in the
     * callback, which only shows a toast.
     */
    private void requestAppPermissions() {

        // This request code is passed on to CallatorPermission.
        int reqCode = 123;
        CallatorPermission.getPermission(this, CallatorPermissionConst.PERMISSIONS, reqCode, "", "").enqueue(new CallatorPermissionResultCallback() {
            @Override
            public void onComplete(CallatorPermissionResponse response) {
                if (response.isGranted()) {
                    Toast.makeText(getApplicationContext(), "All permission ok", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Problem with permissions", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void afterViews() {
        fragmentManager = getSupportFragmentManager();

        debugInfoButton = (Button) findViewById(R.id.callator_debug_info);
        debugInfoButton.setOnClickListener(this);

        debugAdsListButton = (Button) findViewById(R.id.callator_debug_ads_list);
        debugAdsListButton.setOnClickListener(this);

        showInfoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.callator_activity_debug_main;
    }

    /**
     * The two ids are tested one after the other. Each click builds a new fragment instance and
     * commits a replace, so the shown fragment starts with fresh state each time.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.callator_debug_info) {
            contentFragment = new CallatorDebugInfoFragment();
            highlightInfoButton();
        }
        if (id == R.id.callator_debug_ads_list) {
            contentFragment = new CallatorDebugAdsListFragment();
            highlightAdsListButton();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.callator_debug_main_container, contentFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.callator_debug_activity_menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    /**
     * Only the permission item is handled here; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.callator_action_request_permissions) {
            requestAppPermissions();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
