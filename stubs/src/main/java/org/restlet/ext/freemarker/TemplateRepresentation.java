// Stand-in for the unserved Restlet library, written from the program's calls: a FreeMarker template
// processed with a data model.
package org.restlet.ext.freemarker;

import java.io.IOException;
import java.io.StringWriter;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

public class TemplateRepresentation extends Representation {

    private final String templateName;
    private final Configuration configuration;
    private final Object dataModel;

    public TemplateRepresentation(String templateName, Configuration configuration, Object dataModel,
            MediaType mediaType) {
        super(mediaType);
        this.templateName = templateName;
        this.configuration = configuration;
        this.dataModel = dataModel;
    }

    @Override
    public String getText() throws IOException {
        StringWriter out = new StringWriter();
        try {
            // The template is looked up on every getText call; Restlet's class loads it once, in
            // its constructor.
            configuration.getTemplate(templateName).process(dataModel, out);
        } catch (TemplateException e) {
            throw new IOException("Failed to process template " + templateName, e);
        }
        return out.toString();
    }
}
