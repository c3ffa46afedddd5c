// Stand-in for the unserved Restlet library, written from the program's calls: an authentication scheme.
package org.restlet.data;

public final class ChallengeScheme {

    public static final ChallengeScheme HTTP_BASIC = new ChallengeScheme("Basic");

    private final String technicalName;

    private ChallengeScheme(String technicalName) {
        this.technicalName = technicalName;
    }

    /** The name used in the HTTP headers, e.g. "Basic". */
    public String getTechnicalName() {
        return technicalName;
    }
}
