// Stand-in for the unserved Restlet library, written from the program's calls: one incoming call.
package org.restlet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.restlet.data.ChallengeResponse;
import org.restlet.data.ClientInfo;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.representation.Representation;

/**
 * The method, client info, credentials and entity are fixed when the request is built, unlike
 * Restlet's Request, which has setters for them.
 */
public class Request {

    private final Method method;
    private Reference resourceRef;
    private final ClientInfo clientInfo;
    private final ChallengeResponse challengeResponse;
    private final Representation entity;
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    public Request(Method method, Reference resourceRef, ClientInfo clientInfo,
            ChallengeResponse challengeResponse, Representation entity) {
        this.method = method;
        this.resourceRef = resourceRef;
        this.clientInfo = clientInfo;
        this.challengeResponse = challengeResponse;
        this.entity = entity;
    }

    public Method getMethod() {
        return method;
    }

    public Reference getResourceRef() {
        return resourceRef;
    }

    public void setResourceRef(Reference resourceRef) {
        this.resourceRef = resourceRef;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public ChallengeResponse getChallengeResponse() {
        return challengeResponse;
    }

    public Representation getEntity() {
        return entity;
    }

    /** Holds the values of the URI template variables, e.g. "id" of "/people/{id}". */
    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
