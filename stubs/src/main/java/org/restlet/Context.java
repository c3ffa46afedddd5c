// Stand-in for the unserved Restlet library, written from the program's calls: attributes and parameters
// shared by a server, client or application.
package org.restlet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.restlet.util.Series;

public class Context {

    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private final Series parameters = new Series();

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Series getParameters() {
        return parameters;
    }
}
