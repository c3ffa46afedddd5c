// Stand-in for the unserved Restlet library, written from the program's calls: holds the registered
// converters and picks one to turn objects into representations and back.
package org.restlet.engine;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.restlet.data.MediaType;
import org.restlet.engine.converter.ConverterHelper;
import org.restlet.engine.converter.DefaultConverter;
import org.restlet.engine.resource.VariantInfo;
import org.restlet.ext.xstream.XstreamConverter;
import org.restlet.representation.Representation;

public class Engine {

    private static final Engine instance = new Engine();

    private final List<ConverterHelper> registeredConverters = new CopyOnWriteArrayList<ConverterHelper>();

    private Engine() {
        registeredConverters.add(new DefaultConverter());
        registeredConverters.add(new XstreamConverter());
    }

    public static Engine getInstance() {
        return instance;
    }

    /** Nothing to set up: this stand-in logs through java.util.logging, which the program configures itself. */
    public static void configureLog() {
    }

    public List<ConverterHelper> getRegisteredConverters() {
        return registeredConverters;
    }

    /**
     * Uses the first converter offering a media type compatible with the preferred one, else the first
     * converter that can write the object at all, in its first media type.
     */
    public Representation toRepresentation(Object source, MediaType preferred) throws IOException {
        if (source == null || source instanceof Representation) {
            return (Representation) source;
        }
        ConverterHelper fallback = null;
        MediaType fallbackType = null;
        for (ConverterHelper converter : registeredConverters) {
            List<VariantInfo> variants = converter.getVariants(source.getClass());
            if (variants == null) {
                continue;
            }
            for (VariantInfo variant : variants) {
                MediaType type = variant.getMediaType();
                if (preferred != null && preferred.isCompatible(type)) {
                    return converter.toRepresentation(source, type.getName().contains("*") ? preferred : type);
                }
                if (fallback == null) {
                    fallback = converter;
                    fallbackType = type;
                }
            }
        }
        if (fallback == null) {
            throw new IOException("No converter writes " + source.getClass().getName());
        }
        return fallback.toRepresentation(source, fallbackType);
    }

    /** Uses the first converter that offers the representation's media type for the target class. */
    public <T> T toObject(Representation source, Class<T> target) throws IOException {
        if (source == null || target.isInstance(source)) {
            return target.cast(source);
        }
        for (ConverterHelper converter : registeredConverters) {
            List<VariantInfo> variants = converter.getVariants(target);
            if (variants == null) {
                continue;
            }
            for (VariantInfo variant : variants) {
                if (source.getMediaType() == null || variant.getMediaType().isCompatible(source.getMediaType())) {
                    return converter.toObject(source, target);
                }
            }
        }
        throw new IOException("No converter reads " + source.getMediaType() + " as " + target.getName());
    }
}
