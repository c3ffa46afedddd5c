package com.branolio.data;

import com.branolio.common.crypto.CryptoUtil;

/**
 * An SMTP account that the server sends its notification mails through: sender address, host,
 * port, security and credentials. It is kept in the settings, with the password encrypted.
 */
public class SMTPEmailAccount {

    private String address = "";

    private String hostname = "";

    private Integer port = 25;

    private boolean sslEnabled;

    private boolean startTLSEnabled;

    private boolean authenticated;

    private String username = "";

    /**
     * The password as CryptoUtil encrypts it; null when none is set.
     */
    private String password;

    /**
     * @return a copy with the same settings and the same encrypted password.
     */
    public SMTPEmailAccount makeCopy() {
        SMTPEmailAccount copy = new SMTPEmailAccount();
        copy.address = address;
        copy.hostname = hostname;
        copy.port = port;
        copy.sslEnabled = sslEnabled;
        copy.startTLSEnabled = startTLSEnabled;
        copy.authenticated = authenticated;
        copy.username = username;
        copy.password = password;
        return copy;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public boolean getSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    public boolean getStartTLSEnabled() {
        return startTLSEnabled;
    }

    public void setStartTLSEnabled(boolean startTLSEnabled) {
        this.startTLSEnabled = startTLSEnabled;
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the decrypted password, or an empty one when none is set.
     */
    public char[] getPlainPassword() {
        if (password == null) {
            return new char[0];
        }
        try {
            return CryptoUtil.decrypt(password);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot decrypt the SMTP password", e);
        }
    }

    public void setPlainPassword(char[] plainPassword) {
        try {
            this.password = CryptoUtil.encrypt(plainPassword);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot encrypt the SMTP password", e);
        }
    }
}
