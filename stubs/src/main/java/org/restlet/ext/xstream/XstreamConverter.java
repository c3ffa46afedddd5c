// Stand-in for the unserved Restlet library, written from the program's calls: objects as XStream XML.
package org.restlet.ext.xstream;

import java.io.IOException;
import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.engine.converter.ConverterHelper;
import org.restlet.engine.resource.VariantInfo;
import org.restlet.representation.Representation;

import com.thoughtworks.xstream.XStream;

public class XstreamConverter extends ConverterHelper {

    private static final VariantInfo xmlVariant = new VariantInfo(MediaType.APPLICATION_XML);

    @Override
    public List<VariantInfo> getVariants(Class<?> source) {
        // Only application/xml is offered; Restlet's converter also offers JSON.
        return source == null ? null : addVariant(null, xmlVariant);
    }

    protected <T> XstreamRepresentation<T> create(MediaType mediaType, T source) {
        XstreamRepresentation<T> result = new XstreamRepresentation<T>(mediaType, source);
        result.setXstream(createXstream(mediaType, source.getClass()));
        return result;
    }

    /** An XStream that reads only the given class (besides the types XStream always allows). */
    public <T> XStream createXstream(MediaType mediaType, Class<T> clazz) {
        // The media type is ignored here; Restlet picks a JSON driver for JSON types.
        XStream xstream = new XStream();
        xstream.allowTypes(new Class[] { clazz });
        return xstream;
    }

    @Override
    public Representation toRepresentation(Object source, MediaType mediaType) {
        return create(mediaType, source);
    }

    @Override
    public <T> T toObject(Representation source, Class<T> target) throws IOException {
        return target.cast(createXstream(source.getMediaType(), target).fromXML(source.getText()));
    }
}
