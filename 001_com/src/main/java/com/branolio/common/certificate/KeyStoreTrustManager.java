/*
 * Checks certificate chains against the JVM's default trust store first and, for server chains
 * only, falls back to a trust manager built from a keystore file. The constructor builds both
 * delegates; the custom one stays null when no file is given, and server checks then behave
 * exactly like the default. Each server check records the chain in serverChain before validating,
 * so a caller can inspect the presented chain even after a rejection. Client checks and accepted
 * issuers use only the default delegate.
 */
package com.branolio.common.certificate;

import java.io.File;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A Trust Manager that use the JVM default and then a custom keystore.
 *
 */
public class KeyStoreTrustManager implements X509TrustManager {

    /** The most recent received server chain. */
    public X509Certificate[] serverChain;

    private X509TrustManager defaultTrustManager;

    private X509TrustManager customTrustManager;

    /**
     * Initialising with a null KeyStore makes the factory use the platform's default trust
     * material; the loop keeps the first X509TrustManager offered and returns null if there is
     * none.
     */
    private static X509TrustManager getDefaultTrustManager() throws Exception {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore)null);

        X509TrustManager tm = null;
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if ( trustManager instanceof X509TrustManager ) {
                tm = (X509TrustManager)trustManager;
                break;
            }
        }

        return tm;

    }

    /**
     * A missing file is created and saved as an empty keystore by loadOrCreateKeyStore, so a fresh
     * path yields a delegate that trusts nothing.
     */
    private static X509TrustManager createKeyStoreTrustManager( File keyStoreFile, char[] keyStorePwd )
        throws Exception {

        KeyStore keyStore = CertificateUtils.loadOrCreateKeyStore(keyStoreFile, keyStorePwd);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);

        X509TrustManager tm = null;
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if ( trustManager instanceof X509TrustManager ) {
                tm = (X509TrustManager)trustManager;
                break;
            }
        }

        return tm;
    }

    public KeyStoreTrustManager( File truststore, char[] keyStorePwd ) throws Exception {
        super();
        this.defaultTrustManager = getDefaultTrustManager();
        if ( truststore != null ) {
            this.customTrustManager = createKeyStoreTrustManager(truststore, keyStorePwd);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }

    @Override
    public void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException {
        // Assigned before validation, so it is set even when both checks below throw.
        this.serverChain = chain;
        try {
            defaultTrustManager.checkServerTrusted(chain, authType);
        } catch ( CertificateException e ) {
            // With no keystore the default failure is rethrown unchanged; otherwise the custom
            // delegate decides, and its exception replaces the default one.
            if ( customTrustManager == null )
                throw e;
            customTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public void checkClientTrusted( X509Certificate[] chain, String authType ) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

}
