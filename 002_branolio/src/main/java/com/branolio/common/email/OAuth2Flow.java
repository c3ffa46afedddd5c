/*
 * Runs the OAuth2 authorization-code flow with PKCE for an OAuth2EmailProvider, and sends mail
 * through the provider's HTTP send endpoint. A caller generates a verifier, derives the challenge
 * for the authorization URL, and starts a loopback HttpServer. That server's handler receives the
 * redirect, exchanges the code for tokens and reports them through AuthorizationCallback. The
 * single static server is shared: starting one stops any previous one, and the handler stops it
 * after answering. Sending posts the message with the decrypted access token; on a 401 it
 * refreshes the token once through TokenRefreshCallback and posts again.
 */
package com.branolio.common.email;

import com.branolio.common.I18nSupport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuth2Flow {
    private static Logger logger = LoggerFactory.getLogger( OAuth2Flow.class.getName() );

    /**
     * Holds the one running callback server, or null when none is running.
     */
    private static HttpServer server;
    
    /**
     * Binding to the loopback address keeps the server reachable only from this machine; a backlog
     * of 0 means the system default.
     */
    public static void startAuthorizationServer(OAuth2EmailProvider provider, String codeVerifier, String redirectUri, int port, AuthorizationCallback callback) throws Exception {
        stopAuthorizationServer();
        
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new OAuth2CallbackHandler(provider, codeVerifier, redirectUri, callback));
        server.start();
    }
    
    public static void stopAuthorizationServer() {
        if (server != null) {
            // Waits at most one second for exchanges in progress to finish before closing.
            server.stop(1);
            server = null;
        }
    }
    
    /**
     * 32 random bytes encode to 43 unpadded base64url characters.
     */
    public static String generateCodeVerifier() {
        SecureRandom secureRandom = new SecureRandom();
        byte[] codeVerifier = new byte[32];
        secureRandom.nextBytes(codeVerifier);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(codeVerifier);
    }

    /**
     * Hashes the verifier with SHA-256 and base64url-encodes the 32-byte digest to 43 characters,
     * matching the S256 method named in the authorization URL.
     */
    public static String generateCodeChallenge(String codeVerifier) throws NoSuchAlgorithmException {
        byte[] bytes = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * handle calls one of these after it has answered the request and stopped the server. Since no
     * executor is set, the call runs on the HttpServer's own thread.
     */
    public interface AuthorizationCallback {
        void onTokens(String accessToken, String refreshToken);
        void onError(String message);
    }
        
    /**
     * Keeps the values the token exchange needs, captured when the server starts.
     */
    static class OAuth2CallbackHandler implements HttpHandler {
        OAuth2EmailProvider provider;
        String codeVerifier;
        String redirectUri;
        AuthorizationCallback callback;
        
        public OAuth2CallbackHandler(OAuth2EmailProvider provider, String codeVerifier, String redirectUri, AuthorizationCallback callback) {
            this.provider = provider;
            this.codeVerifier = codeVerifier;
            this.redirectUri = redirectUri;
            this.callback = callback;
        }
        
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            // The provider reports a refusal through an error parameter and a success through a
            // code parameter on the redirect.
            Map<String, String> queryParams = parseQueryParameters(exchange.getRequestURI());
            
            // error handling
            if (queryParams.containsKey("error")) {
                String error = queryParams.get("error");
                String errorMsg = I18nSupport.getStringWithFormat("email.outgoing.oauth2.action.authorize.error", new Object[]{provider.getName(), error});
                
                logger.error(errorMsg);
                // The redirect request is answered before the server stops, so the reply is
                // written while the exchange is still open.
                respond(exchange, errorMsg);
                stopAuthorizationServer();
                
                callback.onError(errorMsg);
                
            // extract code parameter    
            } else {
                String code = queryParams.get("code");
                String requestBody = "";

                try {
                    requestBody = provider.createAccessTokenRequestParameters(code, codeVerifier, redirectUri);
                    // The token request carries no bearer header; the client is identified by the
                    // form fields instead.
                    HttpResponse<String> response = postForm(provider.getTokenURI(), null, "application/x-www-form-urlencoded", requestBody);

                    if (response.statusCode() == 200) {
                        Map<String, String> tokens = parseJsonObject(response.body());
                        String accessToken = tokens.get("access_token");
                        // Either token may be null when the response lacks it.
                        String refreshToken = tokens.get("refresh_token");

                        respond(exchange, I18nSupport.getStringWithFormat("email.outgoing.oauth2.action.authorize.success", new Object[]{provider.getName()}));
                        stopAuthorizationServer();
                        
                        callback.onTokens(accessToken, refreshToken);
                        
                    } else {
                        String errorMsg = I18nSupport.getStringWithFormat("email.outgoing.oauth2.action.authorize.failed", new Object[]{provider.getName(), response.body()});
                        logger.error(errorMsg);
                        respond(exchange, errorMsg);
                        stopAuthorizationServer();
                        
                        callback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    String errorMsg = I18nSupport.getStringWithFormat("email.outgoing.oauth2.action.authorize.failed", new Object[]{provider.getName(), e.getMessage()});
                    logger.error(errorMsg);
                    respond(exchange, errorMsg);
                    stopAuthorizationServer();

                    callback.onError(errorMsg);
                }
            }
        }
        
        /**
         * Always answers with status 200, so only the message text tells success from failure.
         */
        private void respond(HttpExchange exchange, String message) throws IOException {
            byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(bytes);
            }
        }
    }
    
    /**
     * Writes the whole MIME message, headers and parts, into bytes. Providers with a text/plain
     * MIME type get those bytes base64-encoded; any other provider gets them decoded with the
     * platform default charset.
     */
    public static void sendMessage(OAuth2EmailProvider provider, MimeMessage message, TokenRefreshCallback callback) throws Exception {

    	if (provider == null) {
    		throw new Exception("No provider to send emails.");
    	}
    	
        // create raw email bytes
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        message.writeTo(os);
        String rawEmail = new String(os.toByteArray());
                        
        // base64 encode MIME raw email directly for text/plain providers
        if (provider.getMimeType().equals("text/plain")) {
            rawEmail = Base64.getEncoder().encodeToString(os.toByteArray());
        }
        
        // The null test looks at the encrypted token, which is null only when no access token was
        // ever given.
        if (provider.getAccessToken() == null) {
    		throw new Exception("Provider not authorized to send emails.");
        }
        
        sendRawEmail(provider, rawEmail, callback);
    }
    

    public static void sendRawEmail(OAuth2EmailProvider provider, String rawEmail, TokenRefreshCallback callback) throws Exception {
        // Only a 401 answer triggers a refresh; any other status returns without retrying.
        HttpResponse<String> response = postForm(provider.getSendMailURI(), provider.getAccessTokenDecrypted(), provider.getMimeType(), rawEmail);

        if (response.statusCode() == 401) {
            Map<String, String> tokens = refreshAccessToken(provider, callback); // callback will be executed here, so the access token may come updated in provider object
            String accessToken = tokens.get("access_token");
            // The retry uses the new token taken directly from the refresh response, since
            // provider is immutable and still holds its old token.
            postForm(provider.getSendMailURI(), accessToken, provider.getMimeType(), rawEmail);
        }        
    }
    
    public interface TokenRefreshCallback {
        void onTokens(String accessToken, String refreshToken);
        void onError(String message);
    }
    
    /**
     * Calls onTokens with the new pair before returning it, so the caller can store a provider
     * built with withTokens. A non-200 answer is logged and thrown as an Exception.
     */
    private static Map<String, String> refreshAccessToken(OAuth2EmailProvider provider, TokenRefreshCallback callback) throws Exception {
        String requestBody = provider.createRefreshTokenRequestParameters();
        HttpResponse<String> response = postForm(provider.getTokenURI(), null, "application/x-www-form-urlencoded", requestBody);

        if (response.statusCode() == 200) {
            Map<String, String> tokens = parseJsonObject(response.body());
            callback.onTokens(tokens.get("access_token"), tokens.get("refresh_token"));
            
            return tokens;
        }
        
        String errorMsg = String.format("Failed to refresh tokens for %s with response code %s", provider.getName(), response.statusCode());
        logger.error(errorMsg);
        throw new Exception(errorMsg);
    }

    /**
     * Builds a new HttpClient on each call and sends body as a string with the given Content-Type.
     * The Authorization header is added only when a bearer token is given, so token-endpoint calls
     * pass null.
     */
    private static HttpResponse<String> postForm(String url, String bearerToken, String mimeType, String body) throws Exception {
        HttpRequest.Builder requestBuilder = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .header("Content-Type", mimeType)
            .POST(HttpRequest.BodyPublishers.ofString(body));

        if (bearerToken != null) {
            requestBuilder.header("Authorization", "Bearer \""+bearerToken+"\"");
        }
        
        HttpRequest request = requestBuilder.build();
        HttpClient client = HttpClient.newHttpClient();
        return client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * URI.getQuery returns the decoded query, so the splitting works on decoded text. A pair that
     * does not split into exactly two parts, such as "flag" or "a=b=c", is dropped, and a repeated
     * key keeps its last value.
     */
    private static Map<String, String> parseQueryParameters(URI uri) {
        Map<String, String> params = new java.util.HashMap<>();
        String query = uri.getQuery();

        if (query != null) {
            String[] pairs = query.split("&");

            for (String pair : pairs) {
                String[] keyValue = pair.split("=");

                if (keyValue.length == 2) {
                    params.put(keyValue[0], keyValue[1]);
                }
            }
        }

        return params;
    }

    
    /**
     * Reads only a flat JSON object: braces are stripped, pairs are split on commas and then on
     * the first colon, and each key loses its first and last character, its quotes. Quoted values
     * lose their quotes and numbers pass through Double, so {"token":"abc","expires_in":3599}
     * gives token=abc and expires_in=3599.0.
     */
    private static Map<String, String> parseJsonObject(String json) {
        Map<String, String> jsonMap = new HashMap<>();

        // Remove the curly braces and split key-value pairs
        String[] keyValuePairs = json.replaceAll("[{}]", "").split(",");

        for (String pair : keyValuePairs) {
            String[] entry = pair.split(":", 2);
            
            String key = entry[0].trim();
            key = key.substring(1, key.length()-1);
            
            String value = entry[1].trim();

            if (value.startsWith("\"") && value.endsWith("\"")) {
                // If it's a string
                jsonMap.put(key, value.substring(1, value.length() - 1));
            } else if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                // If it's a boolean
                jsonMap.put(key, String.valueOf(Boolean.parseBoolean(value)));
            } else if (value.matches("-?\\d+(\\.\\d+)?")) {
                // If it's a number
                jsonMap.put(key, String.valueOf(Double.parseDouble(value)));
            } else {
                // Unknown
                jsonMap.put(key, value);
            }
        }

        return jsonMap;
    }
}
