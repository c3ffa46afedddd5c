/*
 * Turns a password into a salted PBKDF2 record and checks a password against such a record.
 * hashPassword packs a version byte, 16 random salt bytes and the derived key into one array and
 * Base64-encodes it. verifyPassword decodes a record, splits it at the same offsets and passes the
 * salt and hash to CryptoUtil.verifyDerived with the same algorithm, iteration count and key
 * length. An empty password is stored as an empty string, and only an empty password verifies
 * against it.
 */
package com.branolio.ui.invitation;

import java.security.GeneralSecurityException;

import com.branolio.common.crypto.CryptoUtil;
import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**	Hashes and verifies user passwords
 */
public class PasswordHasher{
    private static Logger LOG = LoggerFactory.getLogger(PasswordHasher.class.getName());

    private static final byte VERSION = 1;

    private static final String ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int SALT_LENGTH = 16;
    private static final int ITERATIONS = 30000;
    private static final int KEY_LENGTH = 160;

    /**
     * Hashes a password, returning a base-64-encoded string comprising of
     * version (1 byte), salt and PBKDF2WithHmacSHA1 hash.
     */
    public static String hashPassword( char[] password ) throws GeneralSecurityException{
        // A null or empty password gets no hash: the empty string returned here is the form
        // verifyPassword accepts for an empty password.
        if( password == null || password.length == 0 ){
            return( "" );
        }

        byte[] salt = CryptoUtil.randomBytes( SALT_LENGTH );
        byte[] hash = CryptoUtil.deriveKey( ALGORITHM, password, salt, ITERATIONS, KEY_LENGTH );
        // Layout is [version][salt][hash]; for example, a 20-byte derived key gives 1 + 16 + 20 =
        // 37 bytes before encoding.
        byte[] data = new byte[1 + salt.length + hash.length];

        data[0] = VERSION;
        System.arraycopy( salt, 0, data, 1, salt.length );
        System.arraycopy( hash, 0, data, 1 + salt.length, hash.length  );
        return( Base64.encodeBase64String( data ) );
    }

    /**
     * Checks if the given password and its stored representation match.
     */
    public static boolean verifyPassword( char[] password, String stored ){
        if( password == null || password.length == 0 ){
            // stored must be non-null here; an empty password matches only an empty stored value.
            return( stored.length() == 0 );
        }

        if( stored.length() == 0 ){
            return( false );
        }

        byte[] data = Base64.decodeBase64( stored );

        byte[] salt = new byte[SALT_LENGTH];
        System.arraycopy( data, 1, salt, 0, salt.length );
        // The hash is whatever follows the version byte and salt, so its length comes from the
        // record; a 37-byte record yields a 20-byte hash. data[0] is skipped rather than read.
        byte[] hash = new byte[data.length - SALT_LENGTH - 1];
        System.arraycopy( data, 1 + salt.length, hash, 0, hash.length );

        try{
            return( CryptoUtil.verifyDerived( hash, ALGORITHM, password, salt, ITERATIONS, KEY_LENGTH ) );
        }catch( Exception e ){
            LOG.warn( "Failed to check password match.", e );
            return( false );
        }
    }
}
