/*
 * Base for exporters that take their file format filter from a subclass and write through
 * TemplateDocumentWriter's file processing with the data root, template file, locale and output
 * stream.
 */
package com.branolio.common.export;

import com.branolio.common.fileformat.FileFormat;
import com.branolio.common.swing.ExtensionFileFilter;

import java.io.File;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

/**
 * Writes a file with a file template, without manipulating the inner document
 * structure.
 */
class SinkExporter extends FileFormat {

    /**
     * The given filter is passed straight to FileFormat; each subclass fixes one filter here.
     */
    public SinkExporter(ExtensionFileFilter format) {
        super(format);
    }

    @Override
    public void write(Object dataRoot,
            File templateFile, Locale locale, OutputStream output,
            Map<String, Object> additionalParameters) throws Exception {
        TemplateDocumentWriter.processFile(dataRoot, templateFile, locale,
                output);
    }

}
