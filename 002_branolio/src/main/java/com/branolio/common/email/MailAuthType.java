/*
 * Two ways of authenticating outgoing mail: plain SMTP credentials or OAuth2 tokens.
 */
package com.branolio.common.email;

public enum MailAuthType {
    
    SMTP, OAUTH2
    
}
