package com.callator.mobile.sdk.fragments;

/** How the screen around a full-screen fragment looks: its action bar and menu. */
public class FullScreenFragmentInfo {

    /**
     * Both flags start true, so a new instance shows the action bar and its menu; the title stays
     * null.
     */
    private boolean actionBarVisible = true;
    private boolean actionBarMenuVisibility = true;
    private String actionBarTitle;

    public boolean isActionBarVisible() {
        return actionBarVisible;
    }

    public void setActionBarVisible(boolean actionBarVisible) {
        this.actionBarVisible = actionBarVisible;
    }

    public boolean isActionBarMenuVisibility() {
        return actionBarMenuVisibility;
    }

    public String getActionBarTitle() {
        return actionBarTitle;
    }
}
