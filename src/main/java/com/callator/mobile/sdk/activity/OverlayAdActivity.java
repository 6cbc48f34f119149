package com.callator.mobile.sdk.activity;

/** An ad that covers only part of the screen (overlay size 1 to 99 percent). */
public class OverlayAdActivity extends AdActivity {
}
