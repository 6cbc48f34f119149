/*
 * Writes mode into params.layoutInDisplayCutoutMode in place; null params throw
 * NullPointerException.
 */
package app.bridge;

import android.view.WindowManager;

public final class LayoutParamsHelper {
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
