// Stand-in for the unserved Restlet library, written from the program's calls: the router of a Component
// that receives every call of its servers.
package org.restlet.routing;

import org.restlet.Context;

public class VirtualHost extends Router {

    public VirtualHost(Context context) {
        super(context);
    }
}
