/*
 * Base fragment that inflates a layout id supplied by a subclass and records any failure in
 * mDisplayError. It also offers helpers for a rotation animator, toasts and a yes/no prompt. A
 * subclass overrides getLayoutId. onCreateView returns no view when that id is negative or when
 * inflation throws.
 */
package com.callator.mobile.sdk.fragments;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.callator.mobile.sdk.utils.ExpandableLayoutUtils;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

/**
 * Abstract fragment.
 */
public abstract class AbstractFragment extends Fragment {
    /** Whether we need to display error. */
    protected boolean mDisplayError = false;
    
    /**
     * Gets this fragment layout resource id.
     * @return Returns layout resource id.
     */
    protected int getLayoutId() {
        // With this negative default, onCreateView returns null and sets mDisplayError, so a
        // subclass that needs a view must override it.
        return -1;
    }
    
    /**
     * Returns null below API 11, so callers must check the result before starting it. Otherwise
     * the target rotates from from to to degrees over 300 ms.
     */
    public ObjectAnimator createRotateAnimator(View target, float from, float to) {
        ObjectAnimator animator = null;

        // animate only for API 11 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
            animator.setDuration(300);
            animator.setInterpolator(ExpandableLayoutUtils.createInterpolator(8));
        }
        return animator;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        
        int layoutId = getLayoutId();
        if (layoutId < 0) {
            mDisplayError = true;
            return null;
        }
        
        View v = null;
        
        // Any inflation exception is logged and swallowed, leaving v null and mDisplayError set.
        try {
            v = inflater.inflate(layoutId, container, false);
        } catch (Exception e) {
            mDisplayError = true;
            Logger.error(e);
        }
        
        return v;
    }
    
    protected void showCustomToast(String text, int duration) {
        
        // A null text becomes an empty string before it reaches setText, so the toast shows with
        // no text.
        String message = text;
        
        if (message == null) {
            message = new String();
        }
        
        // inflate layout from xml
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the toast takes the view directly through setView.
        View layout = inflater.inflate(R.layout.callator_toast, null);
        
        // find text view and set our text
        TextView textView = (TextView)layout.findViewById(
            R.id.callator_toast_text);
        textView.setText(message);
        
        // create custom toast message
        Toast toast = new Toast(getContext());
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
    
    /**
     * Shows a long toast only when showErrors is true; otherwise the text is dropped.
     */
    protected void showToastMessage(String text, boolean showErrors) {
        if (showErrors) {
            showToastMessage(text);
        }
    }

    protected void showToastMessage(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }
    
    /**
     * One listener handles both buttons, so it must tell them apart by the which argument,
     * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. The dialog is shown at once and no
     * reference to it is kept.
     */
    protected void showYesNoDialog(DialogInterface.OnClickListener listener,
                                   int promptResourceId) {
        if (listener == null) {
            throw new IllegalArgumentException(
                "Dialog click listener must not be null");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
            .setMessage(getString(promptResourceId))
            .setPositiveButton(getString(R.string.callator_yes), listener)
            .setNegativeButton(getString(R.string.callator_no), listener).show();
    }
}
