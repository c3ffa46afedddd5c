// Stand-in for the unserved Restlet library, written from the program's calls: strings as plain text and
// forms as form-urlencoded text.
package org.restlet.engine.converter;

import java.io.IOException;
import java.util.List;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.engine.resource.VariantInfo;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

public class DefaultConverter extends ConverterHelper {

    private static final VariantInfo textVariant = new VariantInfo(MediaType.TEXT_PLAIN);
    private static final VariantInfo formVariant = new VariantInfo(MediaType.APPLICATION_WWW_FORM);

    @Override
    public List<VariantInfo> getVariants(Class<?> source) {
        // Only String and Form get a variant; Restlet's default converter also handles others,
        // such as byte arrays, files and streams.
        if (source == String.class) {
            return addVariant(null, textVariant);
        }
        if (source == Form.class) {
            return addVariant(null, formVariant);
        }
        return null;
    }

    @Override
    public Representation toRepresentation(Object source, MediaType mediaType) {
        String text = source instanceof Form ? ((Form) source).encode() : source.toString();
        return new StringRepresentation(text, mediaType);
    }

    @Override
    public <T> T toObject(Representation source, Class<T> target) throws IOException {
        return target.cast(target == Form.class ? new Form(source) : source.getText());
    }
}
