package com.callator.mobile.utils;

/** Marks the SDK's Android components. */
public interface SdkComponent {
}
