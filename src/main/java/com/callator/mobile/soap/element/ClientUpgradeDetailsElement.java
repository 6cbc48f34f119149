package com.callator.mobile.soap.element;

/** The client upgrade that the server asks for, and the prompt shown for it. */
public class ClientUpgradeDetailsElement {

    /**
     * All six fields stay null until set, and none is checked or given a default here.
     */
    private String version;
    private String description;
    private String downloadUrl;
    /**
     * The prompt title, message and button label are text shown to the subscriber as the server
     * sent it.
     */
    private String promptTitle;
    private String promptMessage;
    private String promptButton;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPromptTitle() {
        return promptTitle;
    }

    public void setPromptTitle(String promptTitle) {
        this.promptTitle = promptTitle;
    }

    public String getPromptMessage() {
        return promptMessage;
    }

    public void setPromptMessage(String promptMessage) {
        this.promptMessage = promptMessage;
    }

    public String getPromptButton() {
        return promptButton;
    }

    public void setPromptButton(String promptButton) {
        this.promptButton = promptButton;
    }
}
