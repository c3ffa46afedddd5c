// Stand-in for the unserved Restlet library, written from the program's calls: a media type a converter offers.
package org.restlet.engine.resource;

import org.restlet.data.MediaType;

public class VariantInfo {

    private final MediaType mediaType;

    public VariantInfo(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }
}
