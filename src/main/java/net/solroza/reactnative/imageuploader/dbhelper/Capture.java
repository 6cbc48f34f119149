package net.solroza.reactnative.imageuploader.dbhelper;

/**
 * One queued image: a row of CaptureDbHandler's table, every value kept as text.
 */
public class Capture {

    /**
     * Numbers such as size and noOfAttempts are held as text, as they are in the table. Compared
     * as strings, "10" sorts before "9".
     */
    private String id;
    private String url;
    private String imageFile;
    private String size;
    /**
     * aesKey and encryption are stored exactly as given; this class neither checks nor decodes
     * them.
     */
    private String aesKey;
    private String encryption;
    private String imageStatus;
    private String noOfAttempts;

    /**
     * Leaves every field null, to be filled in through the setters.
     */
    public Capture() {
    }

    public Capture(String id, String url, String imageFile, String size, String aesKey,
                   String encryption, String imageStatus, String noOfAttempts) {
        this.id = id;
        this.url = url;
        this.imageFile = imageFile;
        this.size = size;
        this.aesKey = aesKey;
        this.encryption = encryption;
        this.imageStatus = imageStatus;
        this.noOfAttempts = noOfAttempts;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /** The size in bytes that was stored with the capture (the size column). */
    public String getImageSize() {
        // Returns the same field as getSize, so setSize changes what both return.
        return size;
    }

    public String getAesKey() {
        return aesKey;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getImageStatus() {
        return imageStatus;
    }

    public void setImageStatus(String imageStatus) {
        this.imageStatus = imageStatus;
    }

    public String getNoOfAttempts() {
        return noOfAttempts;
    }

    public void setNoOfAttempts(String noOfAttempts) {
        this.noOfAttempts = noOfAttempts;
    }
}
