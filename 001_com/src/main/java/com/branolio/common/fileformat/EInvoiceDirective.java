/*
 * Implements a FreeMarker directive that renders a second template against the model of one
 * invoice and writes the result into the calling template's output. It reads the mandatory invoice
 * and template parameters and the optional base64encoded flag. It loads the template from the
 * class path or from the calling template's configuration. It renders with Locale.US into a buffer
 * and writes only afterwards, so a failed render leaves the caller's output untouched. The body
 * and loop variables are ignored.
 */
package com.branolio.common.fileformat;

import com.branolio.template.InvoiceWrapper;
import com.branolio.template.Models;

import freemarker.core.Environment;
import freemarker.ext.beans.StringModel;
import freemarker.template.Template;
import freemarker.template.TemplateBooleanModel;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateScalarModel;

import java.io.StringWriter;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * EInvoiceDirective is a Freemarker directive that renders an e-invoice template
 * for the given invoice and writes the result, optionally Base64 encoded.
 * 
 */
public class EInvoiceDirective implements TemplateDirectiveModel {

    @SuppressWarnings("rawtypes")
    @Override
    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body)
            throws TemplateException {
                
        if (!params.containsKey("invoice"))
            throw new TemplateException("einvoice: The 'invoice' parameter is mandatory as it specifies "
                    + "the invoice for which the document is created.", env);
        // The invoice value must be a bean model wrapping an InvoiceWrapper; any other value fails
        // with a ClassCastException rather than a TemplateException.
        InvoiceWrapper invoiceWrapper = (InvoiceWrapper) ((StringModel) params.get("invoice")).getWrappedObject();

        if (!params.containsKey("template"))
            throw new TemplateException("einvoice: The 'template' parameter is mandatory.", env);

        String scheme = "branolio://";
        String templateName = ((TemplateScalarModel) params.get("template")).getAsString();
        Template template;
        try {
            if (templateName.startsWith(scheme)) {
                String path = templateName.substring(scheme.length());
                template = FileTemplateRenderer.getUrlTemplate(getClass().getResource(path));
            } else {
                template = ((Template) env.getParent()).getConfiguration().getTemplate(templateName);
            }
        } catch (Exception e) {
            // The cause is dropped here, so only the template name is reported.
            throw new TemplateException("einvoice: Failed to load the template '" + templateName
                    + "'.", env);
        }

        // The flag defaults to false when absent, and a value that is not a FreeMarker boolean is
        // rejected.
        boolean encode = false;
        if (params.containsKey("base64encoded")) {
            Object o = params.get("base64encoded");
            try {
                encode = ((TemplateBooleanModel)o).getAsBoolean();
            } catch (Exception e) {
                throw new TemplateException("einvoice: Illegal value '" + o
                        + "' for parameter 'base64encoded'. Allowed values: true, false", env);
            }
        }

        try {
            StringWriter swriter = new StringWriter();
            FileTemplateRenderer.processToWriter(Models.getModel(invoiceWrapper.getInvoice()), template, Locale.US, swriter);
            // Base64 is applied to the UTF-8 bytes of the whole rendered text.
            env.getOut().write(encode ? Base64.encodeBase64String(swriter.toString().getBytes("UTF-8")) : swriter.toString());
        } catch (Exception e) {
            throw new TemplateException(e.getMessage(), env);
        }
    }
}
