// Stand-in for the unserved Restlet library, written from the program's calls: anything that handles a call.
package org.restlet;

public abstract class Restlet {

    private final Context context;

    public Restlet() {
        this(new Context());
    }

    public Restlet(Context context) {
        this.context = context != null ? context : new Context();
    }

    public Context getContext() {
        return context;
    }

    public abstract void handle(Request request, Response response);
}
