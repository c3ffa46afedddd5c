/*
 * Registers a file format under the docx file type and writes by handing the object, template
 * file, locale and stream to FileTemplateRenderer.renderDocx. The parameters map is ignored.
 */
package com.branolio.common.fileformat;

import com.branolio.util.FileTypes;

import java.io.File;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

/**
 * StreamFormat renders a Freemarker template file into an output stream.
 * 
 */
class StreamFormat extends FileFormat {
    
    public StreamFormat() {
        super(FileTypes.docxType);
    }
    
    @Override
    public void write(final Object object, final File template, final Locale locale, final OutputStream stream,
            final Map<String, Object> parameters) throws Exception {
        FileTemplateRenderer.renderDocx(object, template, locale, stream);
    }
    
}
