/*
 * Stores the given array itself in the EditorInfo's contentMimeTypes field, without copying it.
 */
package app.bridge;

import android.view.inputmethod.EditorInfo;

public final class EditorInfoMimeTypes {
    public static void setContentMimeTypes(EditorInfo editorInfo, String[] strArr) {
        editorInfo.contentMimeTypes = strArr;
    }
}
