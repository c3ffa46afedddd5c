package com.branolio.common.certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509ExtensionUtils;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateUtils {

    private static Logger log = LoggerFactory.getLogger(CertificateUtils.class.getName());

    /**
     * Returns the CommonName (CN) of a X.500 principal or null if not present.
     */
    public static String getCommonName( X500Principal principal ) {
        X500Name n = new X500Name(principal.getName());
        RDN[] rdns = n.getRDNs(BCStyle.CN);
        if ( rdns != null && rdns.length > 0 )
            return IETFUtils.valueToString(rdns[0].getFirst().getValue());
        return null;
    }

    /**
     * Returns the Organization (O) of a X.500 principal or null if not present.
     */
    public static String getOrganization( X500Principal principal ) {
        X500Name n = new X500Name(principal.getName());
        RDN[] rdns = n.getRDNs(BCStyle.O);
        if ( rdns != null && rdns.length > 0 )
            return IETFUtils.valueToString(rdns[0].getFirst().getValue());
        return null;
    }

    /**
     * Returns the Organizational Unit (OU) of a X.500 principal or null if not present.
     */
    public static String getOrganizationalUnit( X500Principal principal ) {
        X500Name n = new X500Name(principal.getName());
        RDN[] rdns = n.getRDNs(BCStyle.OU);
        if ( rdns != null && rdns.length > 0 )
            return IETFUtils.valueToString(rdns[0].getFirst().getValue());
        return null;
    }

    /**
     * Returns the fingerprint of a certificate. X509Certificate.getFingerprint() is not part of the standard
     * API, therefore this implementation is required.
     * 
     * @param cert
     *            The certificate.
     * @param algorithm
     *            The message digest algorithm, e.g. "SHA-256"
     * @return A string containing the fingerprint in HEX, or an empty string on errors
     */
    public static String getFingerprint( X509Certificate cert, String algorithm ) {
        try {
            MessageDigest digester = MessageDigest.getInstance(algorithm);
            digester.update(cert.getEncoded());
            return insertSeparators(Hex.encodeHexString(digester.digest()).toUpperCase(), " ");
        } catch ( Exception e ) {
            return "";
        }
    }

    /**
     * Formats the certificate serial number as standard in HEX with ':' between the octets;
     * 
     * @param certificate
     *            The certificate.
     * @return The formatted serial number String.
     */
    public static String formatSerialNumber( X509Certificate certificate ) {
        return insertSeparators(certificate.getSerialNumber().toString(16).toUpperCase(), ":");
    }

    private static String insertSeparators( String s, String sep ) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            result.append(s.charAt(i));
            if ( i % 2 == 1 && i != s.length() - 1 )
                result.append(sep);
        }

        return result.toString();
    }

    /**
     * Loads (or creates) the keystore.
     * 
     * @param storeFile
     *            The keystore file to load.
     * @param password
     *            The password used to access the keystore;
     * @return The keystore object.
     * @throws Exception
     *             on errors.
     */
    public static KeyStore loadOrCreateKeyStore( File storeFile, char[] password ) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

        if ( !storeFile.exists() ) {
            keyStore.load(null, null);
            FileOutputStream fout = new FileOutputStream(storeFile);
            keyStore.store(fout, password);
            fout.close();

        } else {
            FileInputStream fin = new FileInputStream(storeFile);
            keyStore.load(fin, password);
            fin.close();
        }

        return keyStore;
    }

    /**
     * Saves a certificate to the keystore.
     * 
     * @param certAlias
     *            The readable name of this certificate.
     * @param cert
     *            The certificate x509 object.
     * @param storeFile
     *            The keystore containing the certificate.
     * @param password
     *            The keystore password.
     * @throws Exception
     *             on errors.
     */
    public static void saveCertificate( String certAlias, X509Certificate cert, File storeFile, char[] password )
        throws Exception {
        KeyStore keyStore = loadOrCreateKeyStore(storeFile, password);
        keyStore.setCertificateEntry(certAlias, cert);
        OutputStream writeStream = new FileOutputStream(storeFile);
        keyStore.store(writeStream, password);
        writeStream.close();
    }

    /**
     * Connects to a https server and returns its ssl certificates.
     * 
     * @param link
     *            The server link.
     * @return The server certificates, or null on errors;
     */
    public static X509Certificate[] fetchServerCertificates( URL link ) {

        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            @Override
            public void checkClientTrusted( X509Certificate[] certs, String authType ) {
            }

            @Override
            public void checkServerTrusted( X509Certificate[] certs, String authType ) {
            }
        } };

        // Accept any host name
        HostnameVerifier hm = new HostnameVerifier() {

            @Override
            public boolean verify( String hostname, SSLSession session ) {
                return true;
            }
        };

        // Install the all-trusting trust manager
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, null);
            SSLSocketFactory factory = sc.getSocketFactory();

            HttpsURLConnection connection = (HttpsURLConnection)link.openConnection();
            connection.setSSLSocketFactory(factory);
            connection.setHostnameVerifier(hm);
            connection.connect();

            X509Certificate[] response = (X509Certificate[])connection.getServerCertificates();
            connection.disconnect();

            return response;
        } catch ( Exception e ) {
            log.warn("Failed to retrieve certificates from " + link, e);
        }
        return null;
    }

    
    /**
     * Returns the first value if it is not null, otherwise the second one.
     * 
     * @param first
     * @param second
     * @return the first non null string value of the two
     */
    public static String firstNonNull(String first, String second) {
    	if (first != null) return first;
    	return second;
    } 
    
    

    /**
     * Creates an RSA key pair.
     * 
     * @param keySize
     *            the size of the key to be generated.
     * @return the KeyPair
     */
    public static KeyPair generateKeyPair( int keySize ) throws NoSuchAlgorithmException {

        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        keyGen.initialize(keySize, new SecureRandom());
        KeyPair keyPair = keyGen.generateKeyPair();
        return keyPair;
    }

    /**
     * Creates a self-signed X.509 v3 certificate using the SHA256WithRSA signature algorithm.
     * 
     * @param keyPair
     *            The key pair used for signing.
     * @param commonName
     *            The common name.
     * @param organization
     *            The organization name.
     * @param ipAddresses
     *            The list of Subject Alternative Name IP addresses.
     * @param dnsAddresses
     *            The list of Subject Alternative Name DNS host names.
     * @return the created X509 certificate
     * @throws Exception
     *             if an exception occurs during the certificate creation
     */
    public static X509Certificate createSelfSignedCertificate( KeyPair keyPair, String commonName,
        String organization,
        Date from, Date to, String[] ipAddresses, String[] dnsAddresses ) throws Exception {

        // Build the subject DN using BC provided builder.
        X500NameBuilder nameBuilder = new X500NameBuilder(BCStyle.INSTANCE);
        nameBuilder.addRDN(BCStyle.O, organization);
        nameBuilder.addRDN(BCStyle.CN, commonName);
        X500Name subjectName = nameBuilder.build();

        X509v3CertificateBuilder v3CertGen =
            new JcaX509v3CertificateBuilder(
                subjectName, // Issuer
                BigInteger.valueOf(Instant.now().toEpochMilli()), // Serial
                from, // Validity: from date
                to,  // To date
                subjectName,  // Subject is same as issuer for self-signed
                keyPair.getPublic());   

        // Add the Subject Key Identifier extension
        v3CertGen.addExtension(Extension.subjectKeyIdentifier, false, createSubjectKeyIdentifier(keyPair.getPublic()));

        // Add the Authority Key Identifier extension
        v3CertGen.addExtension(Extension.authorityKeyIdentifier, false,
            createAuthorityKeyIdentifier(keyPair.getPublic()));

        // Add Subject Alt Names
        v3CertGen.addExtension(Extension.subjectAlternativeName, false, buildSubjectAltNames(ipAddresses, dnsAddresses));

        v3CertGen.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));

        // now create the X509 cert.
        ContentSigner sigGen = new JcaContentSignerBuilder("SHA256WithRSA").build(keyPair.getPrivate());
        return new JcaX509CertificateConverter().setProvider(new BouncyCastleProvider()).getCertificate(
            v3CertGen.build(sigGen));
    }

    private static GeneralNames buildSubjectAltNames( String[] ipAddresses, String[] dnsAddresses ) {
        List<GeneralName> names = new ArrayList<GeneralName>();
        for (String ip : ipAddresses) {
            names.add(new GeneralName(GeneralName.iPAddress, ip));
        }
        for (String dns : dnsAddresses) {
            names.add(new GeneralName(GeneralName.dNSName, dns));
        }
        return new GeneralNames(names.toArray(new GeneralName[0]));
    }

    private static SubjectKeyIdentifier createSubjectKeyIdentifier( PublicKey pub ) throws OperatorCreationException {
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(pub.getEncoded());
        DigestCalculator digestCalculator = new BcDigestCalculatorProvider().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1));
        X509ExtensionUtils x509ExtensionUtils = new X509ExtensionUtils(digestCalculator);
        return x509ExtensionUtils.createSubjectKeyIdentifier(info);
    }

    private static AuthorityKeyIdentifier createAuthorityKeyIdentifier( PublicKey pub )
        throws OperatorCreationException {
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(pub.getEncoded());
        DigestCalculator digestCalculator = new BcDigestCalculatorProvider().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1));
        X509ExtensionUtils x509ExtensionUtils = new X509ExtensionUtils(digestCalculator);
        return x509ExtensionUtils.createAuthorityKeyIdentifier(info);
    }
    
    
    public static String describeCertificate(X509Certificate cert) {
        StringBuffer dn = new StringBuffer();

        dn.append("Issued To ").append("\n");

        String subjectCN = CertificateUtils.getCommonName(cert.getSubjectX500Principal());
        subjectCN = firstNonNull(subjectCN, "<Not Part Of Certificate>");
        dn.append("Common Name (CN) " + subjectCN).append("\n");

        String subjectO = CertificateUtils.getOrganization(cert.getSubjectX500Principal());
        subjectO = firstNonNull(subjectO, "<Not Part Of Certificate>");
        dn.append("Organization (O) " + subjectO).append("\n");

        String ou = CertificateUtils.getOrganizationalUnit(cert.getSubjectX500Principal());
        ou = firstNonNull(ou, "<Not Part Of Certificate>");
        dn.append("Organizational Unit (OU) " + ou).append("\n");

        String serNo = formatSerialNumber(cert);
        dn.append("Serial Number " + serNo).append("\n");

        dn.append("\n");

        dn.append("Issued By  ").append("\n");
        String issuerCN = CertificateUtils.getCommonName(cert.getIssuerX500Principal());
        issuerCN = firstNonNull(issuerCN, "<Not Part Of Certificate>");
        dn.append("Common Name (CN) " + issuerCN).append("\n");

        String issuerO = CertificateUtils.getOrganization(cert.getIssuerX500Principal());
        issuerO = firstNonNull(issuerO, "<Not Part Of Certificate>");
        dn.append("Organization (O) " + issuerO).append("\n");

        String issuerOU = CertificateUtils.getOrganizationalUnit(cert.getIssuerX500Principal());
        issuerOU = firstNonNull(issuerOU, "<Not Part Of Certificate>");
        dn.append("Organizational Unit (OU) " + issuerOU).append("\n");

        dn.append("\n");
        dn.append("Validity Period").append("\n");
        dn.append("Issued On " + cert.getNotBefore()).append("\n");
        dn.append("Expires On " + cert.getNotAfter()).append("\n");

        dn.append("\n");
        dn.append("Fingerprints  ").append("\n");
        dn.append("SHA-256 " + getFingerprint(cert, "SHA-256")).append("\n");
        dn.append("SHA-1 " + getFingerprint(cert, "SHA1")).append("");

        return dn.toString();
    }

}
