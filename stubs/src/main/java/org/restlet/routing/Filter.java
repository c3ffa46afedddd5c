// Stand-in for the unserved Restlet library, written from the program's calls: checks a call in beforeHandle
// and passes it to the next Restlet on CONTINUE, or answers it itself on STOP.
package org.restlet.routing;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;

public class Filter extends Restlet {

    public static final int CONTINUE = 0;
    public static final int STOP = 2;

    private Restlet next;

    public Filter(Context context) {
        super(context);
    }

    public void setNext(Restlet next) {
        this.next = next;
    }

    protected int beforeHandle(Request request, Response response) {
        return CONTINUE;
    }

    @Override
    public void handle(Request request, Response response) {
        if (beforeHandle(request, response) == CONTINUE && next != null) {
            next.handle(request, response);
        }
    }
}
