// Stand-in for the unserved Restlet library, written from the program's calls: a set of servers that pass
// their calls to the default host.
package org.restlet;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Protocol;
import org.restlet.routing.VirtualHost;
import org.restlet.util.ServerList;

public class Component {

    private final ServerList servers = new ServerList();
    private final List<Protocol> clients = new ArrayList<Protocol>();
    private final VirtualHost defaultHost = new VirtualHost(new Context());

    public ServerList getServers() {
        return servers;
    }

    /** Client protocols the applications may use; recorded only, the applications here call none. */
    public List<Protocol> getClients() {
        return clients;
    }

    public VirtualHost getDefaultHost() {
        return defaultHost;
    }

    public void start() throws Exception {
        for (Server server : servers) {
            server.start(defaultHost);
        }
    }

    public void stop() throws Exception {
        for (Server server : servers) {
            server.stop();
        }
    }
}
