/*
 * Template exporter registered under the ODT file format filter; write hands the data root,
 * template, locale and output to the OpenDocument processing of TemplateDocumentWriter.
 */
package com.branolio.common.export;

import com.branolio.common.fileformat.FileFormat;
import com.branolio.util.FileFormats;

import java.io.File;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

class PlainTextExporter extends FileFormat {

    public PlainTextExporter() {
        super(FileFormats.ODT_FORMAT);
    }

    /**
     * additionalParameters is not passed on.
     */
    @Override
    public void write(Object dataRoot,
            File templateFile, Locale locale, OutputStream output,
            Map<String, Object> additionalParameters) throws Exception {
        TemplateDocumentWriter.processOpenDocument(dataRoot,
                templateFile, locale, output);
    }

}
