/*
 * Encrypts a character array with Triple DES and returns Base64 text, and decrypts such text back
 * to characters. The key comes from the first six bytes of the machine's MAC address, so text
 * decrypts only where getMacAddress returns those same bytes.
 */
package com.branolio.common.crypto;

import com.branolio.common.system.DesktopUtils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class TripleDesCipher
{
  // builds a 24-byte key by repeating the first 6 bytes of the MAC address
  private static byte[] getKeyBytes()
    throws Exception
  {
    byte[] macBytes = DesktopUtils.getMacAddress();
    if ((macBytes == null) || (macBytes.length < 6))
      macBytes = new byte[] { 0, 0, 0, 0, 0, 0 };
    // Bytes 6-7, 14-15 and 22-23 stay zero.
    byte[] key = new byte[24];
    System.arraycopy(macBytes, 0, key, 0, 6);
    System.arraycopy(macBytes, 0, key, 8, 6);
    System.arraycopy(macBytes, 0, key, 16, 6);
    return key;
  }

  public static String encrypt(char[] plainText) throws Exception
  {
    SecretKeySpec myKey = new SecretKeySpec(getKeyBytes(), "DESede");
    Cipher cipher = Cipher.getInstance("DESede");
    // Mode 1 is Cipher.ENCRYPT_MODE; decrypt uses 2, which is Cipher.DECRYPT_MODE.
    cipher.init(1, myKey);
    return Base64.encodeBase64String(cipher.doFinal(toUtf8Bytes(plainText)));
  }

  public static char[] decrypt(String encryptedText) throws Exception
  {
    SecretKeySpec myKey = new SecretKeySpec(getKeyBytes(), "DESede");
    Cipher cipher = Cipher.getInstance("DESede");
    cipher.init(2, myKey);
    return decodeUtf8(cipher.doFinal(Base64.decodeBase64(encryptedText)));
  }

  private static byte[] toUtf8Bytes(char[] chars)
  {
    CharBuffer cb = CharBuffer.wrap(chars);
    ByteBuffer bb = Charset.forName("UTF-8").encode(cb);
    // The encoder's backing array can be longer than its content, so only the bytes from position
    // to limit are copied.
    byte[] b = Arrays.copyOfRange(bb.array(), bb.position(), bb.limit());
    // CharBuffer.wrap shares the caller's array, so encrypt also zeroes the plaintext that was
    // passed in.
    Arrays.fill(cb.array(), '\000');
    Arrays.fill(bb.array(), (byte)0);
    return b;
  }

  private static char[] decodeUtf8(byte[] bytes)
  {
    ByteBuffer bb = ByteBuffer.wrap(bytes);
    CharBuffer cb = Charset.forName("UTF-8").decode(bb);
    char[] c = Arrays.copyOfRange(cb.array(), cb.position(), cb.limit());
    Arrays.fill(cb.array(), '\000');
    Arrays.fill(bb.array(), (byte)0);
    return c;
  }
}
