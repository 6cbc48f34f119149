/*
 * Base for full-screen fragments that reach their host activity through an optional
 * FullScreenFragmentListener and show alert, yes/no and progress dialogs. onAttach captures the
 * listener when the activity implements it, and onDetach clears it. Close and show-fragment
 * requests therefore reach the activity only while the fragment is attached. At most one progress
 * dialog is held at a time; the synchronized showProgressDialog and dismissProgress replace or
 * clear it.
 */
package com.callator.mobile.sdk.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.callator.mobile.sdk.dialogs.YesNoDialogBuilder;
import com.callator.mobile.sdk.dialogs.YesNoDialogListener;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

/**
 * Abstract fragment.
 */
public abstract class FullScreenFragment extends AbstractFragment {

    /** Class log tag. */
    private static final String TAG = AbstractFragment.class.getSimpleName();

    private volatile ProgressDialog progressDialog;
    private FullScreenFragmentListener fragmentListener;

    /**
     * Allows back navigation by default; a subclass returns false to block it.
     */
    public boolean allowBackPressed() {
        return true;
    }

    /**
     * When no dialog is showing this only logs. The field is cleared in every case, so the next
     * show starts fresh.
     */
    protected synchronized void dismissProgress() {
        Logger.info(TAG, String.format("Dismiss progres dialog from fragment %s (%s)", this.getClass().getName(), this.toString()));

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    protected void notifyCloseMeRequest() {
        if (fragmentListener != null) {
            fragmentListener.onCloseMeRequest();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.info(TAG, String.format("Fragment %s (%s) attached to activity %s", this.getClass().getName(), this.toString(), activity.getClass().getName()));

        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, the listener stays null and
            // notifyCloseMeRequest and showFragment do nothing.
            fragmentListener = (FullScreenFragmentListener) activity;
        } catch (ClassCastException e) {
            Logger.warning(TAG, String.format("It would be good for activity %s to implement FullScreenFragmentListener", activity.toString()));
        }
    }

    @Override
    public void onDetach() {
        Logger.info(TAG, String.format("Fragment %s (%s) detached from its activity", this.getClass().getName(), this.toString()));

        super.onDetach();
        fragmentListener = null;
    }

    /**
     * Builds a plain dialog with no buttons that ends up cancelable, so back closes it. Nothing is
     * shown while the fragment is detached.
     */
    protected void showAlertDialog(String title, String message) {
        Logger.info(TAG, String.format("Showing message dialog from fragment %s (%s)", this.getClass().getName(), this.toString()));

        FragmentActivity activity = getActivity();
        if (activity != null) {
            final AlertDialog alert = new AlertDialog.Builder(activity).create();
            alert.setCancelable(false);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setCancelable(true);
            alert.show();
        }
    }

    /**
     * Skips the dialog when the fragment is detached or dialogListener is null, which also keeps
     * setListener from throwing on null. A negative titleId shows no title.
     */
    protected void showDefaultYesNoDialog(YesNoDialogListener dialogListener, int titleId,
            String message) {
        FragmentActivity activity = getActivity();
        if (activity != null && dialogListener != null) {
            // create dialog
            YesNoDialogBuilder dialogBuilder = new YesNoDialogBuilder(activity,
                    titleId,
                    message);

            // set listeners
            dialogBuilder.setListener(dialogListener);

            // show dialog
            dialogBuilder.show();
        }
    }

    /**
     * Subclasses supply their FullScreenFragmentInfo, built from the given application context.
     */
    public abstract FullScreenFragmentInfo getFragmentInfo(Context applicationContext);

    /**
     * Forwards navigation to the host activity; a null class name or a missing listener drops the
     * request.
     */
    protected void showFragment(String fragmentClassName) {
        if (fragmentClassName != null && fragmentListener != null) {
            Logger.info(TAG, String.format("Show fragment request %s", fragmentClassName));

            fragmentListener.showFragment(fragmentClassName);
        }
    }

    protected synchronized void showProgressDialog(String message, Integer progressColorResourceId) {
        Logger.info(TAG, String.format("Showing progress dialog from fragment %s (%s)", this.getClass().getName(), this.toString()));
        Logger.info(TAG, String.format("showProgressDialog with message=%s called.", message));
        FragmentActivity activity = this.getActivity();

        if (activity != null) {
            // Dismissing the previous dialog first keeps at most one progress dialog from this
            // fragment on screen.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            progressDialog = new ProgressDialog(activity, R.style.CallatorStyledDialog);
            progressDialog.setCancelable(false);
            // show() runs before setContentView so the custom layout replaces the content the
            // dialog creates when first shown. The window is then stretched to full width.
            progressDialog.show();
            progressDialog.setContentView(R.layout.callator_progress_dialog);
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // find progress bar
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.callator_progress_bar);

            // find text view to update text
            TextView progressBarText = (TextView) progressDialog.findViewById(R.id.callator_progress_bar_text);
            // A null or empty message keeps the text defined in the layout.
            if (message != null && !message.isEmpty()) {
                progressBarText.setText(message);
            }
            progressBarText.setTextColor(getResources().getColor(R.color.callator_progress_text));

            // A throwaway ProgressBar supplies the platform's indeterminate spinner. mutate()
            // gives this dialog its own copy, so the color filter does not tint other spinners
            // that share the drawable state.
            ProgressBar p = new ProgressBar(getContext());
            Drawable drawable = p.getIndeterminateDrawable().mutate();
            int color;
            // A null resource id falls back to callator_progress_circle; otherwise the given color
            // resource is used.
            if (progressColorResourceId == null) {
                color = ContextCompat.getColor(getContext(), R.color.callator_progress_circle);
            } else {
                color = ContextCompat.getColor(getContext(), progressColorResourceId);
            }
            drawable.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
            progressBar.setIndeterminateDrawable(drawable);
            // The same tinted drawable is also set as the background, using setBackground from API
            // 16 and the older setBackgroundDrawable below it.
            if (Build.VERSION.SDK_INT >= 16) {
                progressBar.setBackground(drawable);
            } else {
                progressBar.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Takes a preconfigured builder, for example one with a custom icon or labels; a null builder
     * or listener skips the dialog.
     */
    protected void showYesNoDialog(YesNoDialogListener dialogListener, YesNoDialogBuilder dialogBuilder) {
        if (dialogBuilder != null && dialogListener != null) {
            // set listeners
            dialogBuilder.setListener(dialogListener);

            // show dialog
            dialogBuilder.show();
        }
    }
}
