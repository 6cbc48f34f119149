package com.callator.mobile.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.callator.mobile.sdk.listener.ExpandableLayoutListenerAdapter;

/** A vertical layout that opens and closes (shows or hides its children) on toggle. */
public class ExpandableLinearLayout extends LinearLayout {

    private boolean expanded;
    /**
     * Starts as a do-nothing adapter. toggle calls the listener without a null check, so don't set
     * null.
     */
    private ExpandableLayoutListenerAdapter listener = new ExpandableLayoutListenerAdapter();

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Starts closed, unless keepState and it was open. */
    public void initLayout(boolean keepState) {
        // Keeping the state only lasts for this view instance, since the flag is a plain field.
        if (!keepState) {
            expanded = false;
        }
        setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    public void setListener(ExpandableLayoutListenerAdapter listener) {
        this.listener = listener;
    }

    public void toggle() {
        if (expanded) {
            // The pre-callbacks fire before the state and visibility change.
            listener.onPreClose();
        } else {
            listener.onPreOpen();
        }
        expanded = !expanded;
        setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}
