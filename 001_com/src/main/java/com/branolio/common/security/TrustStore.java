package com.branolio.common.security;

import com.branolio.common.certificate.CertificateValidator;

import java.io.File;

/**
 * The location and password of the local trust store, the folder where trusted certificates are
 * kept (Main sets it to the data folder's certs). Both are handed to CertificateValidator, which the
 * server client and the untrusted-certificate dialog read.
 */
public final class TrustStore {

	private static File folder;
	private static char[] password;

	private TrustStore() {
	}

	public static void setFolder(File trustStoreFolder) {
		folder = trustStoreFolder;
		folder.mkdirs();
		CertificateValidator.setTrustStoreFile(new File(folder, "truststore.jks"));
	}

	public static void setPassword(char[] trustStorePassword) {
		password = trustStorePassword;
		CertificateValidator.setTrustStorePassword(trustStorePassword);
	}
}
