package com.callator.mobile.soap.element.addelivery;

import java.io.Serializable;
import java.util.ArrayList;

/** A kind of content of a delivery (such as images) and its files. */
public class ContentType implements Serializable {
    private static final long serialVersionUID = 1L;
    public String mKey;
    /**
     * The list starts empty and is never null, so files can be added without a check.
     */
    public ArrayList<FileSpec> mFileSpecs = new ArrayList<FileSpec>();
}
