// Stand-in for the unserved Restlet library, written from the program's calls: content held as a string.
package org.restlet.representation;

import org.restlet.data.MediaType;

public class StringRepresentation extends Representation {

    private final String text;

    public StringRepresentation(CharSequence text, MediaType mediaType) {
        super(mediaType);
        this.text = text == null ? null : text.toString();
    }

    @Override
    public String getText() {
        return text;
    }
}
