package com.callator.mobile.soap.element;

/** The status of a server answer: a code ("ER..." for a fault) and its description. */
public class ResponseStatusElement {

    /**
     * This starts empty rather than null, so a status whose code is never set reads as no fault.
     */
    private String code = "";
    private String additionalErrorData;
    private String description;
    private String language;

    public boolean isFault() {
        // Case matters, so only a code that begins with the capitals "ER" is a fault; "er01" is
        // not one.
        return code != null && code.startsWith("ER");
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAdditionalErrorData(String additionalErrorData) {
        this.additionalErrorData = additionalErrorData;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
