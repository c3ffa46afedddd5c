// Stand-in for the unserved Restlet library, written from the program's calls: the content of a call or an
// answer, as text of a media type (always sent as UTF-8).
package org.restlet.representation;

import java.io.IOException;

import org.restlet.data.MediaType;

public abstract class Representation {

    private final MediaType mediaType;

    protected Representation(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public abstract String getText() throws IOException;
}
