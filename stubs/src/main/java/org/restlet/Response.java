// Stand-in for the unserved Restlet library, written from the program's calls: the answer to one call.
package org.restlet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.restlet.data.Status;
import org.restlet.representation.Representation;

public class Response {

    private Status status = Status.SUCCESS_OK;
    private Representation entity;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Representation getEntity() {
        return entity;
    }

    public void setEntity(Representation entity) {
        this.entity = entity;
    }

    /** Extra HTTP headers, such as the Basic challenge of a 401 answer. */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
