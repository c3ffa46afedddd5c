// Stand-in for the unserved Restlet library, written from the program's calls: the servers of a Component.
package org.restlet.util;

import java.util.ArrayList;

import org.restlet.Server;
import org.restlet.data.Protocol;

public class ServerList extends ArrayList<Server> {

    private static final long serialVersionUID = 1L;

    /** Adds a server listening on the given port of every local address. */
    public Server add(Protocol protocol, int port) {
        Server server = new Server(protocol, port);
        add(server);
        return server;
    }
}
