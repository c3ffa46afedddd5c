/*
 * Keeps a process-wide trust store file and password in static fields. When a connection fails
 * with an SSLException, it fetches the server's certificates and asks the user whether to trust
 * them, saving the first one into that trust store if the user accepts. The setters therefore need
 * to run before validate for the save to reach the intended store.
 */
package com.branolio.common.certificate;

import java.io.File;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateValidator {

	private static Logger log = LoggerFactory.getLogger(CertificateValidator.class);

	private static File trustStoreFile;

	private static char[] trustStorePassword;

	public static void setTrustStoreFile(File trustStoreFile) {
		CertificateValidator.trustStoreFile = trustStoreFile;
	}

	public static void setTrustStorePassword(char[] trustStorePassword) {
		CertificateValidator.trustStorePassword = trustStorePassword;
	}

	public static File getTrustStoreFile() {
		return CertificateValidator.trustStoreFile;
	}

	public static char[] getTrustStorePassword() {
		return CertificateValidator.trustStorePassword;
	}

	/**
	 * Returns true whenever the user accepts, even if saving fails, because a save failure is only
	 * logged; it returns false on rejection. The alias has the form host-millis, so each
	 * acceptance for the same host gets a distinct alias. Only certificates[0] is stored, so the
	 * fetched array must not be empty.
	 */
	public static boolean validate(JFrame parentFrame, URL url, SSLException ex) {

		X509Certificate[] certificates = CertificateUtils.fetchServerCertificates(url);
		if (UntrustedCertificateDialog.showDialog(parentFrame, url, ex, certificates)) {

			// store the new certificate
			String alias = url.getHost() + "-" + System.currentTimeMillis(); //$NON-NLS-1$
			try {
				CertificateUtils.saveCertificate(alias, certificates[0], CertificateValidator
						.getTrustStoreFile(), CertificateValidator.getTrustStorePassword());
			} catch (Exception exception) {
				log.warn("Failed to save certificate for " + url.getHost(), exception); //$NON-NLS-1$
			}

			return true;

		} else {
			log.warn("Certificate for '" + url + "' not validated.", ex); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

	}

}
