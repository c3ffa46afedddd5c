// Stand-in for the unserved Restlet library, written from the program's calls: an application builds its
// root Restlet once and passes every call to it, after the extensions tunnel (".xml", ".json", ...).
package org.restlet;

import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.service.TunnelService;

public class Application extends Restlet {

    private final TunnelService tunnelService = new TunnelService();
    private volatile Restlet root;

    public Restlet createInboundRoot() {
        return null;
    }

    public TunnelService getTunnelService() {
        return tunnelService;
    }

    @Override
    public void handle(Request request, Response response) {
        if (root == null) {
            synchronized (this) {
                if (root == null) {
                    root = createInboundRoot();
                }
            }
        }
        if (root == null) {
            response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
            return;
        }
        if (tunnelService.isExtensionsTunnel()) {
            tunnelExtension(request);
        }
        root.handle(request, response);
    }

    /** A known extension on the last path segment is removed and becomes the preferred media type. */
    private static void tunnelExtension(Request request) {
        Reference ref = request.getResourceRef();
        String path = ref.getPath();
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot > slash + 1) {
            MediaType type = MediaType.valueOfExtension(path.substring(dot + 1));
            if (type != null) {
                request.setResourceRef(new Reference(ref.getHostIdentifier(), path.substring(0, dot), ref.getQuery()));
                request.getClientInfo().getAcceptedMediaTypes().add(0, type);
            }
        }
    }
}
