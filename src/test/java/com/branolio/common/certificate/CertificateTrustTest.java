package com.branolio.common.certificate;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.branolio.common.security.TrustStore;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A server's self-signed certificate, made as the new key store dialog makes it, is refused by the client until it
 * is saved to the trust store that the start sets up (as the untrusted-certificate dialog saves it when the user
 * accepts).
 */
class CertificateTrustTest {

	@Test
	void selfSignedServerCertificateIsTrustedOnlyAfterItIsSaved(@TempDir File dataFolder) throws Exception {
		TrustStore.setFolder(new File(dataFolder, "certs"));
		TrustStore.setPassword("changeit".toCharArray());
		Date from = new Date();
		X509Certificate certificate = CertificateUtils.createSelfSignedCertificate(CertificateUtils.generateKeyPair(2048),
				"server", "Acme", from, new Date(from.getTime() + 86400000L), new String[] { "127.0.0.1" }, new String[0]);
		X509Certificate[] chain = { certificate };

		// an empty trust store refuses with the JDK's "trustAnchors must be non-empty", a RuntimeException
		assertThrows(Exception.class, () -> new KeyStoreTrustManager(CertificateValidator.getTrustStoreFile(),
				CertificateValidator.getTrustStorePassword()).checkServerTrusted(chain, "RSA"));

		CertificateUtils.saveCertificate("127.0.0.1-1", certificate, CertificateValidator.getTrustStoreFile(),
				CertificateValidator.getTrustStorePassword());
		new KeyStoreTrustManager(CertificateValidator.getTrustStoreFile(), CertificateValidator.getTrustStorePassword())
				.checkServerTrusted(chain, "RSA");
	}
}
