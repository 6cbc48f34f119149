/*
 * Wraps an AlertDialog.Builder to build a cancelable yes/no dialog with an alert icon and sends
 * both buttons to one YesNoDialogListener. The constructors set the title, message and default
 * labels. setListener must be called before any button is clicked. show() then builds the dialog,
 * and each button dismisses it before notifying the listener.
 */
package com.callator.mobile.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.callator.sdk.R;

public class YesNoDialogBuilder {

    protected AlertDialog.Builder builder;
    private Dialog dialog;
    
    /**
     * Both button handlers read this only at click time, so it may be set after the buttons are
     * configured.
     */
    private YesNoDialogListener listener;
            
    private DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            listener.onYesClicked();
        }
    };

    private DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            listener.onNoClicked();
        }
    };
            
    public YesNoDialogBuilder(Context context, int titleId, int messageId) {
        this(context, titleId, context.getString(messageId));
    }

    /**
     * Passing -1 as the title leaves the dialog untitled and uses textId as its message.
     */
    public YesNoDialogBuilder(Context context, int textId) {
        this(context, -1, textId);
    }
            
    public YesNoDialogBuilder(Context context, int titleId, String message) {
        builder = new AlertDialog.Builder(context);

        // A negative titleId, such as the -1 from the two-argument constructor, leaves the title
        // unset.
        if (titleId >= 0) {
            builder.setTitle(titleId);
        }

        builder.setMessage(message).setCancelable(true);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        setPositiveButton(R.string.callator_yes);
        setNegativeButton(R.string.callator_no);        
    }
    
    public void setIcon(int iconId) {
        builder.setIcon(iconId);
    }
    
    public void setListener(final YesNoDialogListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener must not be null");
        }
        this.listener = listener;
    }

    /**
     * Subclasses can relabel a button; the click still goes through the same handler.
     */
    protected void setNegativeButton(int textId) {
        builder.setNegativeButton(textId, noListener);
    }
    
    protected void setPositiveButton(int textId) {
        builder.setPositiveButton(textId, yesListener);
    }
    
    /**
     * Each call creates a new dialog from the builder's current settings, so changes made before
     * show() take effect.
     */
    public void show() {
        dialog = builder.create();
        dialog.show();
    }
}
