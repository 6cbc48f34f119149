package com.callator.mobile.sdk.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.activity.AbstractActivity;
import com.callator.mobile.sdk.model.SubscriberProfile;
import com.callator.sdk.R;

/** Lets the user change the post code of the profile and sends it to the server. */
public class ChangeProfileActivity extends AbstractActivity {

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, ChangeProfileActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.callator_activity_change_profile;
    }

    @Override
    protected void afterViews() {
        // Read once, when the screen is built. If it is null, the field stays empty and Save does
        // nothing.
        final SubscriberProfile profile = CallatorService.getProfile(this);
        final EditText postCode = (EditText) findViewById(R.id.callator_profile_post_code);
        if (profile != null) {
            postCode.setText(profile.getLocation().getPostCode());
        }
        findViewById(R.id.callator_profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profile == null) {
                    return;
                }
                // The new code goes into the profile object before sending, so the object keeps it
                // even if sending fails.
                profile.getLocation().setPostCode(postCode.getText().toString());
                // Sent on a new thread, as a call to the server can't be made on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String message;
                        try {
                            CallatorService.changeProfile(getApplicationContext(), profile);
                            // Only a successful send closes the screen.
                            finish();
                            return;
                        } catch (Exception e) {
                            message = getString(R.string.callator_connection_error);
                        }
                        final String text = message;
                        // The toast has to be shown from the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChangeProfileActivity.this, text, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
