/*
 * Holds the APN, login and proxy values of a mobile data connection, filled one field at a time
 * through its setters.
 */
package com.callator.mobile.soap.element;

/** The mobile data connection settings that the server may send. */
public class ConnectionSettingsElement {

    private String apn;
    private String username;
    private String password;
    private String proxyAddress;
    /**
     * The port is kept as the text it arrived in and is not parsed into a number.
     */
    private String proxyPort;

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }
}
