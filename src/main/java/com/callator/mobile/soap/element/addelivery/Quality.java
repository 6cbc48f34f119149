package com.callator.mobile.soap.element.addelivery;

import java.io.Serializable;

/** One quality of a file: where to get it and its format. */
public class Quality implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * All four fields are text as sent, and none is checked or parsed here.
     */
    public String mKey;
    public String mResourceId;
    public String mLink;
    public String mFormat;
}
