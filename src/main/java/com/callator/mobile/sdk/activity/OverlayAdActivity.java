package com.callator.mobile.sdk.activity;

/**
 * An ad that covers only part of the screen (overlay size 1 to 99 percent). Its theme
 * (CallatorOverlayTheme in the manifest) is translucent, so what is behind stays in sight around the
 * ad; the ad fragment sizes the ad to the overlay and closes it on a tap around it.
 */
public class OverlayAdActivity extends AdActivity {
}
