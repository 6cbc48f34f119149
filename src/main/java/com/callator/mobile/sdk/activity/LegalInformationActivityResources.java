/*
 * Shows either the terms and conditions or the privacy policy, chosen by the "legal_text_info"
 * extra read in onCreate. afterViews renders the matching HTML string resource into a TextView and
 * sets the matching action-bar title. The activity finishes itself when paused.
 */
package com.callator.mobile.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.callator.sdk.R;

/**
 * The activity displays Legal Information User Interface in a text
 * view.
 */
public class LegalInformationActivityResources extends AbstractActivity {

    public static final String TAG = "LegalInformationActivityResources";
    public static final String TERMS_AND_CONDITION = "terms_and_condition";
    public static final String PRIVACY_POLICY = "privacy_policy";
    /**
     * Set from the intent in onCreate before the superclass call, then used by afterViews.
     */
    private String infoType;

    @Override
    protected void afterViews() {
        String resString = null;
        // Switching on a null String throws NullPointerException, so a missing extra fails here.
        switch (infoType) {
        case TERMS_AND_CONDITION:
            resString = getString(R.string.callator_terms_and_condition_content);
            getSupportActionBar().setTitle(getString(R.string.callator_menu_tcs));
            break;
        case PRIVACY_POLICY:
            resString = getString(R.string.callator_privacy_policy);
            getSupportActionBar().setTitle(getString(R.string.callator_privacy_policy_title));
            break;
        // Any value other than the two constants falls back to the terms and conditions.
        default:
            resString = getString(R.string.callator_terms_and_condition_content);
            getSupportActionBar().setTitle(getString(R.string.callator_menu_tcs));
        }
        TextView legalInfoTextView = (TextView) findViewById(R.id.callator_legal_info_text);
        // Html.fromHtml turns the markup in the string resource into styled text.
        legalInfoTextView.setText(Html.fromHtml(resString));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.callator_activity_legal_information;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Fetched with the untyped get and then cast, so an extra that is not a String throws
        // ClassCastException.
        infoType = (String) bundle.get("legal_text_info");
        super.onCreate(savedInstanceState);
    }

    /**
     * Like BenefitsActivity, it closes as soon as it loses the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing()) {
            finish();
        }
    }

}
