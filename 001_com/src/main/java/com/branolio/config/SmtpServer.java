/*
 * Holds one outgoing mail server setup (host, port, security flags and credentials) plus a table
 * of named presets that SmtpDialog offers from its examples menu. toString gives the short text
 * SmtpDialog shows on its link label.
 */
package com.branolio.config;

import com.branolio.common.I18nSupport;

import java.util.HashMap;
import java.util.Map;

public class SmtpServer {
  /**
   * Every preset requires auth and has an empty username and password. The Gmail and Yahoo entries
   * use SSL on port 465, and the rest use STARTTLS on 587.
   */
  public static Map<String, SmtpServer> PRESETS = new HashMap<String, SmtpServer>();
  static {
    PRESETS.put("Comcast", new SmtpServer("smtp.comcast.net", 587, false, true, true, "", new char[0]));
    PRESETS.put("Gmail", new SmtpServer("smtp.gmail.com", 465, true, false, true, "", new char[0]));
    PRESETS.put("iCloud", new SmtpServer("smtp.mail.me.com", 587, false, true, true, "", new char[0]));
    PRESETS.put("Outlook.com", new SmtpServer("smtp.live.com", 587, false, true, true, "", new char[0]));
    PRESETS.put("Yahoo! Mail", new SmtpServer("smtp.mail.yahoo.com", 465, true, false, true, "", new char[0]));
  }
  
  private String host;
  
  private Integer port;
  
  private boolean ssl;
  
  private boolean startTls;
  
  private boolean authRequired;
  
  private String username;
  
  private char[] password;
  
  public SmtpServer() {
    // The default has an empty host, port 25, both ssl and startTls set, and no auth; because the
    // host is empty, toString returns the localized "email.outgoing.none" text.
    this("", 25, true, true, false, "", new char[0]);
  }
  
  public SmtpServer(String host, Integer port, boolean ssl, boolean startTls, boolean authRequired,
      String username, char[] password) {
    this.host = host;
    this.port = port;
    this.ssl = ssl;
    this.startTls = startTls;
    this.authRequired = authRequired;
    this.username = username;
    this.password = password;
  }
  
  public String getHost() {
    return host;
  }
  
  public Integer getPort() {
    return port;
  }
  
  public boolean isSsl() {
    return ssl;
  }
  
  public boolean isStartTls() {
    return startTls;
  }
  
  public boolean isAuthRequired() {
    return authRequired;
  }
  
  public String getUsername() {
    return username;
  }
  
  public char[] getPassword() {
    return password;
  }
  
  public String toString() {
    StringBuffer buf = new StringBuffer();
    // An empty host counts as no server configured, whatever the other fields hold.
    if (host.length() == 0) return I18nSupport.getString("email.outgoing.none");
    if (authRequired) {
      buf.append(username);
      buf.append("@");
    }
    buf.append(host);
    return buf.toString();
  }
}
