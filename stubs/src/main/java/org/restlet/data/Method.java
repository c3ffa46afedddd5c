// Stand-in for the unserved Restlet library, written from the program's calls: an HTTP method.
package org.restlet.data;

/**
 * Always a new instance here; Restlet returns its GET or POST constant.
 */
public final class Method {

    public static final Method GET = new Method("GET");
    public static final Method POST = new Method("POST");

    private final String name;

    private Method(String name) {
        this.name = name;
    }

    public static Method valueOf(String name) {
        return new Method(name.toUpperCase());
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Method && ((Method) other).name.equals(name);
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
