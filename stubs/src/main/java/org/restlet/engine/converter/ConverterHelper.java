// Stand-in for the unserved Restlet library, written from the program's calls: turns objects of some
// classes into representations of some media types, and back.
package org.restlet.engine.converter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.engine.resource.VariantInfo;
import org.restlet.representation.Representation;

public abstract class ConverterHelper {

    /** The media types objects of the class are written and read in, most preferred first; null for none. */
    public abstract List<VariantInfo> getVariants(Class<?> source);

    public abstract Representation toRepresentation(Object source, MediaType mediaType) throws IOException;

    public abstract <T> T toObject(Representation source, Class<T> target) throws IOException;

    protected List<VariantInfo> addVariant(List<VariantInfo> variants, VariantInfo variant) {
        List<VariantInfo> result = variants != null ? variants : new ArrayList<VariantInfo>();
        result.add(variant);
        return result;
    }
}
