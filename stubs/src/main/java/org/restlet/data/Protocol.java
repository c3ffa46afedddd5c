// Stand-in for the unserved Restlet library, written from the program's calls: a connector protocol.
package org.restlet.data;

public final class Protocol {

    public static final Protocol HTTP = new Protocol("HTTP");
    public static final Protocol HTTPS = new Protocol("HTTPS");
    /** Class loader access; the applications here read their class path resources themselves. */
    public static final Protocol CLAP = new Protocol("CLAP");

    private final String name;

    private Protocol(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
