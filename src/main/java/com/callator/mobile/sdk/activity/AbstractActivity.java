package com.callator.mobile.sdk.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the SDK's screens: shows the layout that the subclass names, then lets it fill it. */
public abstract class AbstractActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    /** Called once the layout is set. */
    protected abstract void afterViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before afterViews, where subclasses look their views up with
        // findViewById.
        setContentView(getLayoutId());
        afterViews();
    }
}
