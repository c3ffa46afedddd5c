/*
 * Describes one OAuth2 mail-sending service and the tokens granted for it, as an immutable object
 * that holds its client secret and tokens only in encrypted form. The constructor encrypts those
 * three values through CryptoUtil, and the Decrypted getters reverse that on demand. Because of
 * this, withTokens must pass the decrypted secret back in to avoid encrypting it twice. OAuth2Flow
 * uses the URL and form builders here for the PKCE authorization and token requests, and uses the
 * send URI and MIME type to post messages.
 */
package com.branolio.common.email;

import com.branolio.common.crypto.CryptoUtil;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class OAuth2EmailProvider {
    
    /**
     * Both built-in providers start without tokens; tokens are attached later through withTokens.
     */
    public static final OAuth2EmailProvider GMAIL = new OAuth2EmailProvider(
            "Example Mailer for Gmail", 
            "YOUR_GMAIL_CLIENT_ID",
            "YOUR_GMAIL_CLIENT_SECRET",
            "https://accounts.google.com/o/oauth2/auth",
            "https://oauth2.googleapis.com/token",
            "https://www.googleapis.com/upload/gmail/v1/users/me/messages/send",
            "https://www.googleapis.com/auth/gmail.send",
            "message/rfc822", null, null);

    public static final OAuth2EmailProvider OUTLOOK = new OAuth2EmailProvider(
            "Example Mailer for Outlook", 
            "YOUR_OUTLOOK_CLIENT_ID",
            "",
            "https://login.microsoftonline.com/common/oauth2/v2.0/authorize",
            "https://login.microsoftonline.com/common/oauth2/v2.0/token",
            "https://graph.microsoft.com/v1.0/me/sendMail",
            "https://graph.microsoft.com/mail.send offline_access",
            "text/plain", null, null);

    /**
     * Arrays.asList yields a fixed-size list, so calling add or remove on it throws
     * UnsupportedOperationException.
     */
    public static final List<OAuth2EmailProvider> PROVIDERS = Arrays.asList( GMAIL, OUTLOOK );
    
        
    public final String name;
    /**
     * The XStreamAlias values are the element names XStream reads and writes for these fields, so
     * renaming them changes the serialized form.
     */
    @XStreamAlias("client_id")
    private final String clientId;
    @XStreamAlias("client_secret")
    private final String clientSecret;
    @XStreamAlias("authorization_uri")
    private final String authorizationURI;
    @XStreamAlias("token_uri")
    private final String tokenURI;
    @XStreamAlias("sendmail_uri")
    private final String sendMailURI;
    @XStreamAlias("scope")
    private final String scope;
    @XStreamAlias("mime_type")
    private final String mimeType;
    @XStreamAlias("access_token")
    private final String accessToken;
    @XStreamAlias("refresh_token")
    private final String refreshToken;
    
    
    /**
     * Takes the secret and tokens in plain text; null stays null, and any other value is stored
     * encrypted.
     */
    public OAuth2EmailProvider(String name, String clientId, String clientSecret, String authorizationURI, String tokenURI, String sendMailURI, String scope, String mimeType, String accessToken, String refreshToken) {
        this.name = name;
        this.clientId = clientId;
        this.clientSecret = encrypt(clientSecret);
        this.authorizationURI = authorizationURI;
        this.tokenURI = tokenURI;
        this.sendMailURI = sendMailURI;
        this.scope = scope;
        this.mimeType = mimeType;
        this.accessToken = encrypt(accessToken);
        this.refreshToken = encrypt(refreshToken);
    }


    /**
     * Returns a new instance rather than changing this one, since all fields are final. The secret
     * is decrypted first because the constructor encrypts it again.
     */
    public OAuth2EmailProvider withTokens(String accessTokenDecrypted, String refreshTokenDecrypted) {
        return new OAuth2EmailProvider( name, clientId, getClientSecretDecrypted(), authorizationURI, tokenURI, sendMailURI, scope, mimeType, accessTokenDecrypted, refreshTokenDecrypted );
    }

    
    /**
     * An encryption failure is swallowed and yields an empty string, so callers never see an
     * exception here.
     */
    private String encrypt(String value) {
        if (value != null) {
            String encrypted = "";
            try {
                encrypted = CryptoUtil.encrypt( value.toCharArray() );
            } catch (Exception e) {
                // do nothing
            }
            
            return encrypted;
            
        } else  {
            return null;
        }
    }
    
    
    /**
     * A decryption failure likewise yields an empty string instead of an exception.
     */
    private String decrypt(String value) {
        if (value != null) {
            String decrypted = "";
            try {
                decrypted = new String( CryptoUtil.decrypt(value) );
            } catch (Exception e) {
                // do nothing
            }
            
            return decrypted;
            
        } else {
            return null;
        }
    }
    
    
    public String getName() {
        return name;
    }

    
    /**
     * Compares the client ids and the stored encrypted secrets.
     */
    public boolean hasSameCredentials(OAuth2EmailProvider otherAccount) {
        return clientId.equals(otherAccount.getClientId()) && clientSecret.equals(otherAccount.getClientSecret());
    }
    
    
    public String getClientId() {
        return clientId;
    }

    
    public String getClientSecret() {
        return clientSecret;
    }

    
    public String getClientSecretDecrypted() {
        return decrypt(clientSecret);
    }
    
    
    public String getAuthorizationURI() {
        return authorizationURI;
    }

    
    public String getTokenURI() {
        return tokenURI;
    }

    
    public String getSendMailURI() {
        return sendMailURI;
    }

    
    public String getScope() {
        return scope;
    }

    
    public String getMimeType() {
        return mimeType;
    }


    /**
     * Returns the encrypted token; OAuth2Flow only tests it for null before sending.
     */
    public String getAccessToken() {
        return accessToken;
    }

    
    public String getAccessTokenDecrypted() {
        return decrypt(accessToken);
    }
    
    
    public String getRefreshToken() {
        return refreshToken;
    }


    public String getRefreshTokenDecrypted() {
        return decrypt(refreshToken);
    }


    /**
     * Builds the authorization-code request with S256 PKCE. The redirect URI and scope are
     * URL-encoded, so a space in the scope becomes '+'. The client id and challenge are appended
     * as given; a base64url challenge contains no characters that need encoding.
     */
    public String getAuthorizationURL(String redirectUri, String codeChallenge) {
        String encodedRedirectUri = URLEncoder.encode(redirectUri, StandardCharsets.UTF_8);
        String encodedScope = URLEncoder.encode(scope, StandardCharsets.UTF_8);
        
        StringBuilder builder = new StringBuilder(getAuthorizationURI());
        builder.append( "?response_type=" ).append( "code" );
        builder.append( "&redirect_uri=" ).append( encodedRedirectUri );
        builder.append( "&client_id=" ).append( clientId );
        builder.append( "&scope=" ).append( encodedScope );
        builder.append( "&code_challenge_method=" ).append( "S256" );
        builder.append( "&code_challenge=" ).append( codeChallenge );
        
        return builder.toString();
    }
    
    
    /**
     * Builds the form body that exchanges an authorization code for tokens. codeVerifier must be
     * the value whose hash was sent as code_challenge, and redirectUri must equal the one in the
     * authorization URL.
     */
    public String createAccessTokenRequestParameters(String code, String codeVerifier, String redirectUri) {
        String encodedRedirectUri = URLEncoder.encode(redirectUri, StandardCharsets.UTF_8);
        
        StringBuilder builder = new StringBuilder();
        builder.append( "grant_type=" ).append( "authorization_code" );
        builder.append( "&code=" ).append( code );
        builder.append( "&code_verifier=" ).append( codeVerifier );    
        builder.append( "&redirect_uri=" ).append( encodedRedirectUri );
        builder.append( "&client_id=" ).append( clientId );
        // The secret is decrypted and URL-encoded only when one is stored.
        if (clientSecret != null) {
            builder.append( "&client_secret=" ).append( URLEncoder.encode(getClientSecretDecrypted(), StandardCharsets.UTF_8) );
        }
        
        return builder.toString();
    }


    /**
     * Builds the form body that trades the stored refresh token, decrypted here, for a new access
     * token.
     */
    public String createRefreshTokenRequestParameters() {
        StringBuilder builder = new StringBuilder();
        builder.append( "grant_type=" ).append( "refresh_token" );
        builder.append( "&refresh_token=" ).append( getRefreshTokenDecrypted() );
        builder.append( "&client_id=" ).append( clientId );
        if (clientSecret != null) {
            builder.append( "&client_secret=" ).append( URLEncoder.encode(getClientSecretDecrypted(), StandardCharsets.UTF_8) );
        }
        
        return builder.toString();
    }
}
