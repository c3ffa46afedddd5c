// Stand-in for the unserved Restlet library, written from the program's calls: an HTTP status with an
// optional description. Two statuses are equal when their codes are.
package org.restlet.data;

public final class Status {

    public static final Status SUCCESS_OK = new Status(200, null);
    public static final Status CLIENT_ERROR_BAD_REQUEST = new Status(400, "Bad Request");
    public static final Status CLIENT_ERROR_UNAUTHORIZED = new Status(401, "Unauthorized");
    public static final Status CLIENT_ERROR_FORBIDDEN = new Status(403, "Forbidden");
    public static final Status CLIENT_ERROR_NOT_FOUND = new Status(404, "Not Found");
    public static final Status SERVER_ERROR_INTERNAL = new Status(500, "Internal Server Error");
    public static final Status SERVER_ERROR_NOT_IMPLEMENTED = new Status(501, "Not Implemented");
    public static final Status SERVER_ERROR_SERVICE_UNAVAILABLE = new Status(503, "Service Unavailable");

    private final int code;
    private final String description;

    public Status(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public Status(Status status, String description) {
        this(status.code, description);
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /** Client, server and connector errors (codes from 400). */
    public boolean isError() {
        // Any code from 400 up counts here, even those above 1099, which Restlet's isError
        // rejects.
        return code >= 400;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Status && ((Status) other).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return description == null ? String.valueOf(code) : code + " " + description;
    }
}
