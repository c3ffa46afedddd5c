// Stand-in for the unserved Restlet library, written from the program's calls: the URI of a call, split into
// host ("http://host:port"), path and query. Applications sit at the host root, so a path relative to the
// application is the path itself.
package org.restlet.data;

public class Reference {

    private final String hostIdentifier;
    private final String path;
    private final String query;

    public Reference(String hostIdentifier, String path, String query) {
        this.hostIdentifier = hostIdentifier;
        this.path = path == null || path.isEmpty() ? "/" : path;
        this.query = query;
    }

    public String getHostIdentifier() {
        return hostIdentifier;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }

    public Reference getRelativeRef() {
        return new Reference(null, path, query);
    }

    @Override
    public String toString() {
        return (hostIdentifier == null ? "" : hostIdentifier) + path + (query == null ? "" : "?" + query);
    }
}
