package com.callator.mobile.soap.element.addelivery;

import java.io.Serializable;
import java.util.ArrayList;

/** One file of a content type, in the qualities offered. */
public class FileSpec implements Serializable {
    private static final long serialVersionUID = 1L;
    public String mKey;
    /**
     * The list starts empty, so a file with no qualities has an empty list.
     */
    public ArrayList<Quality> mQualities = new ArrayList<Quality>();
}
