// Stand-in for the unserved Restlet library, written from the program's calls: a media type such as
// "application/xml"; "*" and "*+xml" act as wildcards.
package org.restlet.data;

import java.util.Locale;

public final class MediaType {

    public static final MediaType ALL = new MediaType("*/*");
    public static final MediaType APPLICATION_ALL_XML = new MediaType("application/*+xml");
    public static final MediaType APPLICATION_JSON = new MediaType("application/json");
    public static final MediaType APPLICATION_XML = new MediaType("application/xml");
    public static final MediaType APPLICATION_WWW_FORM = new MediaType("application/x-www-form-urlencoded");
    public static final MediaType TEXT_HTML = new MediaType("text/html");
    public static final MediaType TEXT_PLAIN = new MediaType("text/plain");
    public static final MediaType TEXT_XML = new MediaType("text/xml");

    private final String name;

    private MediaType(String name) {
        this.name = name;
    }

    /** Reads a Content-Type or Accept entry, dropping its parameters; null for an empty value. */
    public static MediaType valueOf(String value) {
        if (value == null) {
            return null;
        }
        int semicolon = value.indexOf(';');
        String name = (semicolon < 0 ? value : value.substring(0, semicolon)).trim().toLowerCase(Locale.ROOT);
        if (name.isEmpty()) {
            return null;
        }
        return new MediaType(name.indexOf('/') < 0 ? name + "/*" : name);
    }

    /** The type of a file extension such as "txt" or "xml"; null when unknown. */
    public static MediaType valueOfExtension(String extension) {
        switch (extension.toLowerCase(Locale.ROOT)) {
            case "txt": return TEXT_PLAIN;
            case "html": case "htm": return TEXT_HTML;
            case "xml": return APPLICATION_XML;
            case "json": return APPLICATION_JSON;
            default: return null;
        }
    }

    public String getName() {
        return name;
    }

    /** True when either type includes the other. */
    public boolean isCompatible(MediaType other) {
        return other != null && (includes(other) || other.includes(this));
    }

    private boolean includes(MediaType other) {
        String[] mine = name.split("/", 2);
        String[] theirs = other.name.split("/", 2);
        if (!mine[0].equals("*") && !mine[0].equals(theirs[0])) {
            return false;
        }
        if (mine[1].equals("*") || mine[1].equals(theirs[1])) {
            return true;
        }
        return mine[1].startsWith("*+") && theirs[1].endsWith(mine[1].substring(1));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MediaType && ((MediaType) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
