// Stand-in for the unserved Restlet library, written from the program's calls: checks an identifier and its
// secret; only RESULT_VALID lets a call through.
package org.restlet.security;

public abstract class SecretVerifier {

    public static final int RESULT_INVALID = -1;
    public static final int RESULT_UNKNOWN = 0;
    public static final int RESULT_VALID = 1;

    public abstract int verify(String identifier, char[] secret);
}
