/*
 * Offers a file format for templates whose names end in .ftl or .html, tagged with the HTML file
 * type. It renders by passing the object, template file, locale and stream to
 * FileTemplateRenderer.renderFile and ignores the parameters map.
 */
package com.branolio.common.fileformat;

import com.branolio.util.FileTypes;

import java.io.File;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.filefilter.SuffixFileFilter;

class HtmlTemplateWriter extends FileFormat {

    public HtmlTemplateWriter() {
        super(new SuffixFileFilter(new String[] { ".ftl", ".html" }), FileTypes.htmlType);
    }

    @Override
    public void write(final Object object, final File template, final Locale locale, final OutputStream stream,
            final Map<String, Object> parameters) throws Exception {
        FileTemplateRenderer.renderFile(object, template, locale, stream);
    }

}
