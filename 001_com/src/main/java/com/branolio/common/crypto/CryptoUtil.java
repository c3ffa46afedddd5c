package com.branolio.common.crypto;

import com.branolio.common.lang.UuidBytes;
import com.branolio.common.system.DesktopHelper;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class for encrypting the password data using PBE or reversible
 * encryption
 */
public class CryptoUtil {

	private static SecureRandom random = new SecureRandom();

	public static String generateToken() {
		byte[] bytes = new byte[16]; // 128 bits
		random.nextBytes(bytes);
		return Base64.getUrlEncoder().encodeToString(bytes);
	}

	private static String idSource = ""; // Default = mac-address

	/*
	 * ID-Quelle setzen, z.B. "machine-id"; sonst wird die MAC-Adresse verwendet
	 */
	public static void setIdSource(String source) {
		idSource = source;
	}

	public static String getIdSource() {
		return idSource;
	}

	/*
	 * DES 24-Byte Schlüssel aus machine-id oder MAC-Adresse aufbauen.
	 */
	private static byte[] buildDesKey() throws Exception {
		byte[] keyBytes = new byte[24];

		// machine-id als Basis versuchen
		if (idSource != null && idSource.equalsIgnoreCase("machine-id")) {
			UUID mid = com.branolio.common.system.DesktopHelper.getMachineId();
			if (mid != null) {
				byte[] midBytes = UuidBytes.toBytes(mid);
				// 16 Bytes UUID in die ersten 16 Bytes, die letzten 8 Bytes bleiben 0x00
				System.arraycopy(midBytes, 0, keyBytes, 0, 8);
				System.arraycopy(midBytes, 8, keyBytes, 8, 8);
				return keyBytes;
			}
		}

		// Fallback: MAC-Adresse (6 Bytes), auf 24 Bytes wiederholen
		byte[] macBytes = com.branolio.common.system.DesktopHelper.getMacAddress();
		if (macBytes == null || macBytes.length < 6) {
			macBytes = new byte[]{0, 0, 0, 0, 0, 0};
		}
		// MAC 6 Bytes * 3 = 18 Bytes, Rest mit 0x00 auffüllen
		System.arraycopy(macBytes, 0, keyBytes, 0, 6);
		System.arraycopy(macBytes, 0, keyBytes, 8, 6);
		System.arraycopy(macBytes, 0, keyBytes, 16, 6);
		// Key ist jetzt 24 Bytes

		return keyBytes;
	}

	/*
	 * Encrypt password with a machine-bound key and return result in Base 64
	 */
	public static String encrypt(char[] pwd) throws Exception {
		byte[] ident = buildDesKey();
		SecretKeySpec key = new SecretKeySpec(ident, "DESede");

		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] rawpassword = encodeUtf8(pwd);
		byte[] enctest = cipher.doFinal(rawpassword);
		return Base64.getEncoder().encodeToString(enctest);
	}

	public static char[] decrypt(String cipherText) throws Exception {
		byte[] ident = buildDesKey();
		SecretKeySpec key = new SecretKeySpec(ident, "DESede");

		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] cipherbody = Base64.getMimeDecoder().decode(cipherText);
		// if mime message contains any line feed, the
		// Base64.getDecoder().decode
		// cannot handle this
		byte[] clearbytes = cipher.doFinal(cipherbody);
		char[] clearpassword = decodeUtf8(clearbytes);
		return clearpassword;
	}

	private static byte[] encodeUtf8(char[] pwd) {
		CharBuffer cbuf = CharBuffer.wrap(pwd.clone());
		ByteBuffer bbuf = Charset.forName("UTF-8").encode(cbuf);
		byte[] clearbytes = Arrays.copyOfRange(bbuf.array(), bbuf.position(), bbuf.limit());

		// wipe out the temporary buffers, which are no longer used
		Arrays.fill(cbuf.array(), '\0');
		Arrays.fill(bbuf.array(), (byte) 0);
		return clearbytes;
	}

	private static char[] decodeUtf8(byte[] pwd) {
		ByteBuffer bbuf = ByteBuffer.wrap(pwd);
		CharBuffer cbuf = Charset.forName("UTF-8").decode(bbuf);
		char[] clearpassword = Arrays.copyOfRange(cbuf.array(), cbuf.position(), cbuf.limit());

		// wipe out the temporary buffers, which are no longer used
		Arrays.fill(cbuf.array(), '\0');
		Arrays.fill(bbuf.array(), (byte) 0);
		return clearpassword;
	}
	// --- PBE-based password hashing utility ---

	/** Erzeugt {@code length} kryptografisch starke Zufallsbytes (z. B. für Salt). */
	public static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}

	/**
	 * Leitet aus einem Passwort ({@code char[]}) und einem Salt einen PBE-Hash ab.
	 *
	 * @param algorithm Name der SecretKeyFactory-Implementierung (z. B.
	 *                  "PBKDF2WithHmacSHA256")
	 * @param password  Klartext-Passwort (wird nicht verändert, Aufrufer muss ggf.
	 *                  selbst löschen)
	 * @param salt      Salt-Bytes
	 * @param rounds    Anzahl der Iterationen
	 * @param keyLength Ziel-Schlüssellänge in Bits (z. B. 256)
	 * @return abgeleiteter Schlüssel-Hash
	 */
	public static byte[] deriveKey(String algorithm, char[] password, byte[] salt, int rounds, int keyLength)
			throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(password, salt, rounds, keyLength);
		SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);
		return factory.generateSecret(spec).getEncoded();
	}

	/** 
	 * Prüft, ob ein gegebenes Passwort mit einem gespeicherten Hash übereinstimmt. 
	 */
	public static boolean verifyDerived(byte[] expected, String algorithm, char[] password, byte[] salt, int rounds, int keyLength)
			throws GeneralSecurityException {
		byte[] calculated = deriveKey(algorithm, password, salt, rounds, keyLength);
		return Arrays.equals(expected, calculated);
	}

}
