// Stand-in for the unserved Restlet library, written from the program's calls: whether an extension such as
// ".xml" at the end of a URI selects the preferred media type (see Application).
package org.restlet.service;

public class TunnelService {

    private volatile boolean extensionsTunnel;

    public boolean isExtensionsTunnel() {
        return extensionsTunnel;
    }

    public void setExtensionsTunnel(boolean extensionsTunnel) {
        this.extensionsTunnel = extensionsTunnel;
    }
}
