package com.callator.mobile.sdk.dialogs;

/** Hears the answer to a yes/no dialog. */
public interface YesNoDialogListener {
    void onYesClicked();

    void onNoClicked();
}
