/*
 * Template exporter registered under the XML file format filter; write passes the data root,
 * template file, locale and output stream to the XML processing of TemplateDocumentWriter.
 */
package com.branolio.common.export;

import com.branolio.common.fileformat.FileFormat;
import com.branolio.util.FileFormats;

import java.io.File;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

class HtmlExporter2 extends FileFormat {

    public HtmlExporter2() {
        super(FileFormats.XML_FORMAT);
    }

    /**
     * additionalParameters is not passed on.
     */
    @Override
    public void write(Object dataRoot, File templateFile, Locale locale,
            OutputStream output, Map<String, Object> additionalParameters)
            throws Exception {
        TemplateDocumentWriter.processXmlFile(dataRoot, templateFile, locale,
                output);
    }

}
