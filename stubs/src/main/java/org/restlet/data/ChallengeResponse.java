// Stand-in for the unserved Restlet library, written from the program's calls: the credentials of a call.
package org.restlet.data;

public class ChallengeResponse {

    private final ChallengeScheme scheme;
    private final String identifier;
    private final char[] secret;

    public ChallengeResponse(ChallengeScheme scheme, String identifier, char[] secret) {
        this.scheme = scheme;
        this.identifier = identifier;
        this.secret = secret;
    }

    public ChallengeScheme getScheme() {
        return scheme;
    }

    public String getIdentifier() {
        return identifier;
    }

    public char[] getSecret() {
        return secret;
    }
}
