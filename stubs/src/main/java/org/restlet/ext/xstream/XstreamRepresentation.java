// Stand-in for the unserved Restlet library, written from the program's calls: an object written by an
// XStream (XML, or JSON with a JSON driver).
package org.restlet.ext.xstream;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

import com.thoughtworks.xstream.XStream;

public class XstreamRepresentation<T> extends Representation {

    private final T object;
    private XStream xstream;

    public XstreamRepresentation(MediaType mediaType, T object) {
        super(mediaType);
        this.object = object;
    }

    public void setXstream(XStream xstream) {
        this.xstream = xstream;
    }

    public T getObject() {
        return object;
    }

    @Override
    public String getText() {
        return xstream.toXML(object);
    }
}
