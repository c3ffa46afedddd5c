// Stand-in for the unserved Restlet library, written from the program's calls: a call that ended with an
// error status, or that could not reach the server.
package org.restlet.resource;

import org.restlet.data.Status;

public class ResourceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final Status status;

    public ResourceException(Status status) {
        this(status, null);
    }

    public ResourceException(Status status, Throwable cause) {
        super(status.toString(), cause);
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
