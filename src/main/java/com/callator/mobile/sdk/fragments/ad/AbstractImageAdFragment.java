package com.callator.mobile.sdk.fragments.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.callator.mobile.utils.log.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class AbstractImageAdFragment extends AbstractAdFragment {
    
    /** Class log tag. */
    private static final String TAG = AbstractImageAdFragment.class.getName();
    
    /** Bitmap with ad image to show. */
    protected Bitmap image;
    
    /** Whether ad click is enabled. */
    protected boolean mIsAdClickEnabled;
    
    /** Whether it is to be shown from CallatorGalleryActivity. */
    protected boolean mIsShownFromCallatorGalleryActivity = false;

    protected abstract FileInputStream getImageFileInputStream() throws FileNotFoundException;
    
    /**
     * Initialize UI elements.
     */
    protected abstract void initUi();
    
    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug(TAG, "Releasing image data.");

         // The bitmap is recycled on detach, so it cannot be drawn after the fragment leaves its
         // activity.
         if (image != null) {
             try {
                 image.recycle();
             } catch (Exception e) {
                 Logger.error(e);
             }
         }
    }
    
    /**
     * Opens ad image.
     * @return Returns Bitmap object.
     */
    protected Bitmap openAdImage() {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        
        try {
            fis = getImageFileInputStream();
            // decodeStream returns null for data it cannot decode, so callers must handle a null
            // bitmap.
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            // A missing file is logged and gives a null bitmap; the stream is still closed in
            // finally if it was opened.
            Logger.error(TAG, e.getMessage(), e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.warning(TAG, e.getMessage(), e);
                }
            }
        }
        
        return bitmap;
    }
    
    /**
     * Parses string representation of a color to an int object.
     * @param color Color string representation.
     * @return Returns int object.
     */
    public int parseColor(String color) {
        // Returns 0 on a parse failure, which is fully transparent black. Example: "FF0000"
        // becomes "#FF0000" and parses to opaque red.
        int result = 0;
        
        // A null color throws here before the try block.
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        
        try {
            result = Color.parseColor(color);
        } catch (Exception e) {
            Logger.debug(TAG, "Parsing color error on value: " + color);
        }
        
        return result;
    }

    @Override
    protected void showAdContent() {
        // The click and gallery flags are read before initUi so the UI can depend on them.
        mIsAdClickEnabled = adToShowContext.isEnableAdClick();
        mIsShownFromCallatorGalleryActivity = adToShowContext.isShownFromCallatorGalleryActivity();
        
        initUi();
    }
}
