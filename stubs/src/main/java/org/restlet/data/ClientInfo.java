// Stand-in for the unserved Restlet library, written from the program's calls: who made a call and which
// media types it prefers, most preferred first.
package org.restlet.data;

import java.util.ArrayList;
import java.util.List;

public class ClientInfo {

    private final String address;
    private final List<MediaType> acceptedMediaTypes = new ArrayList<MediaType>();

    public ClientInfo(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public List<MediaType> getAcceptedMediaTypes() {
        return acceptedMediaTypes;
    }
}
