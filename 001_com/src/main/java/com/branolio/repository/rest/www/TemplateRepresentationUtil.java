/*
 * Renders FreeMarker templates from the classpath folder com/branolio/repository/rest/www as HTML
 * Restlet representations. Every call shares one Configuration, which is built once when the class
 * loads.
 */
package com.branolio.repository.rest.www;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;

import java.util.Map;

import org.restlet.data.MediaType;
import org.restlet.ext.freemarker.TemplateRepresentation;
import org.restlet.representation.Representation;

public class TemplateRepresentationUtil {
	
	private static Configuration configuration;
	
	static {
		configuration = new Configuration();
		// With auto-detect, each template may use either angle-bracket or square-bracket
		// FreeMarker tags, chosen by the first tag it contains.
		configuration.setTagSyntax(Configuration.AUTO_DETECT_TAG_SYNTAX);
		configuration.setTemplateLoader(new ClassTemplateLoader(TemplateRepresentationUtil.class, "/com/branolio/repository/rest/www")); 
	}
	
	public static Representation createRepresentation(String resourceName, Map dataModel) {
		return new TemplateRepresentation(resourceName, configuration, dataModel, 
				MediaType.TEXT_HTML);
	}
	

}
