/*
 * A file format whose write step passes the data, target location, locale and output stream to
 * FileTemplateRenderer; the options map is not used.
 */
package com.branolio.common.fileformat;

import com.branolio.common.swing.ExtensionFileFilter;

import java.io.File;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

class StreamExporter extends FileFormat {

    public StreamExporter(ExtensionFileFilter filter) {
        super(filter);
    }

    @Override
    public void write(Object data, File location, Locale locale, OutputStream out, Map<String, Object> options) throws Exception {
        FileTemplateRenderer.renderTemplateFile(data, location, locale, out);
    }

}
