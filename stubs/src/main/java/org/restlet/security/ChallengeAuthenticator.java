// Stand-in for the unserved Restlet library, written from the program's calls: lets through calls whose
// credentials the verifier finds valid and answers the others 401 with a challenge for the realm.
package org.restlet.security;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.Status;
import org.restlet.routing.Filter;

public class ChallengeAuthenticator extends Filter {

    private final ChallengeScheme scheme;
    private final String realm;
    private SecretVerifier verifier;

    public ChallengeAuthenticator(Context context, ChallengeScheme scheme, String realm) {
        super(context);
        this.scheme = scheme;
        this.realm = realm;
    }

    public void setVerifier(SecretVerifier verifier) {
        this.verifier = verifier;
    }

    @Override
    protected int beforeHandle(Request request, Response response) {
        ChallengeResponse credentials = request.getChallengeResponse();
        if (credentials != null && credentials.getScheme() == scheme && verifier != null
                && verifier.verify(credentials.getIdentifier(), credentials.getSecret()) == SecretVerifier.RESULT_VALID) {
            return CONTINUE;
        }
        response.setStatus(Status.CLIENT_ERROR_UNAUTHORIZED);
        response.getHeaders().put("WWW-Authenticate", scheme.getTechnicalName() + " realm=\"" + realm + "\"");
        return STOP;
    }
}
