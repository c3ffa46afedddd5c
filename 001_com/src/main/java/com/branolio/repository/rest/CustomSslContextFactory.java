/*
 * Supplies the Restlet engine with an SSL context that trusts server certificates through a
 * KeyStoreTrustManager built from a given trust store file and password. ServerClient sets it as
 * each client resource's sslContextFactory attribute.
 */
package com.branolio.repository.rest;

import com.branolio.common.certificate.KeyStoreTrustManager;

import java.io.File;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.restlet.engine.ssl.DefaultSslContextFactory;

public class CustomSslContextFactory extends DefaultSslContextFactory {

	private File trustStoreFile;
	private char[] trustStorePassword;

	public CustomSslContextFactory(File keyStoreFile, char[] keyStorePassword) {
		this.trustStoreFile = keyStoreFile;
		this.trustStorePassword = keyStorePassword;
	}

	/**
	 * A new TLS context is built on each call; it has no key managers, so no client certificate is
	 * presented, and the null random source leaves the default in place. The result passes through
	 * the inherited createWrapper.
	 */
	public SSLContext createSslContext() throws Exception {
		
		TrustManager[] trustAllCerts = new TrustManager[] { new KeyStoreTrustManager(
				this.trustStoreFile, this.trustStorePassword) };
		
		SSLContext sslcontext = SSLContext.getInstance("TLS");		
		sslcontext.init(null, trustAllCerts, null);
		
		return createWrapper(sslcontext);
	}
}
