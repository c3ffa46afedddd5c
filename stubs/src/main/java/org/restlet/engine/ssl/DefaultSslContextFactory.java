// Stand-in for the unserved Restlet library, written from the program's calls: builds the TLS context of an
// HTTPS server from its keystore parameters, or of a client (subclasses add trust managers).
package org.restlet.engine.ssl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.restlet.util.Series;

public class DefaultSslContextFactory {

    private String keyStorePath;
    private String keyStoreType = KeyStore.getDefaultType();
    private char[] keyStorePassword;
    private char[] keyPassword;

    /** Reads "keyStorePath", "keyStorePassword", "keyPassword" and "keyStoreType". */
    public void init(Series parameters) {
        keyStorePath = parameters.getFirstValue("keyStorePath");
        if (parameters.getFirstValue("keyStoreType") != null) {
            keyStoreType = parameters.getFirstValue("keyStoreType");
        }
        keyStorePassword = toChars(parameters.getFirstValue("keyStorePassword"));
        keyPassword = toChars(parameters.getFirstValue("keyPassword"));
    }

    private static char[] toChars(String value) {
        return value == null ? null : value.toCharArray();
    }

    public SSLContext createSslContext() throws Exception {
        KeyManager[] keyManagers = null;
        if (keyStorePath != null) {
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            try (InputStream in = new FileInputStream(keyStorePath)) {
                keyStore.load(in, keyStorePassword);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore, keyPassword != null ? keyPassword : keyStorePassword);
            keyManagers = factory.getKeyManagers();
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers, null, null);
        return createWrapper(context);
    }

    /** Hook for the context handed to the connectors; the context is used as it is. */
    protected SSLContext createWrapper(SSLContext context) {
        return context;
    }
}
